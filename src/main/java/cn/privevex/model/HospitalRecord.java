/*
 * Holds one hospital visit: numeric id, hospital name, date, medical text and result.
 */
package cn.privevex.model;

public class HospitalRecord {

    /**
     * A primitive long, so it reads 0 until set; the String fields read null.
     */
    private long id;
    private String hospitalName;
    /**
     * The date is stored as a String, so its format depends on whoever sets it and is not checked
     * here.
     */
    private String date;
    private String medical;
    private String result;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMedical() {
        return medical;
    }

    public void setMedical(String medical) {
        this.medical = medical;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
