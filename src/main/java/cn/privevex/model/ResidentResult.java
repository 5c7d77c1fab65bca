/*
 * Holds one resident: jkbs, name, sex, ID number, resident id and nation. All six are Strings that
 * read null until set, and none is validated here.
 */
package cn.privevex.model;

public class ResidentResult {

    private String jkbs;
    private String residentName;
    private String sex;
    /**
     * residentIDNum and residentID are two separate fields; this class does not relate them.
     */
    private String residentIDNum;
    private String residentID;
    /**
     * Like the other fields, nation is plain text with no fixed set of allowed values.
     */
    private String nation;

    public String getJkbs() {
        return jkbs;
    }

    public void setJkbs(String jkbs) {
        this.jkbs = jkbs;
    }

    public String getResidentName() {
        return residentName;
    }

    public void setResidentName(String residentName) {
        this.residentName = residentName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getResidentIDNum() {
        return residentIDNum;
    }

    public void setResidentIDNum(String residentIDNum) {
        this.residentIDNum = residentIDNum;
    }

    public String getResidentID() {
        return residentID;
    }

    public void setResidentID(String residentID) {
        this.residentID = residentID;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }
}
