/*
 * Holds one doctor entry: name, department, avatar and target id. All four are Strings that read
 * null until set.
 */
package cn.privevex.model;

public class DoctorListItem {

    private String doctorName;
    private String department;
    private String avatar;
    /**
     * Stored as text; no numeric conversion happens in this class.
     */
    private String targetID;

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTargetID() {
        return targetID;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }
}
