/*
 * Holds one doctor evaluation as plain text: id, doctor name, date-time, avatar, item type, item
 * color and score. Because every field is a String, nothing is parsed or validated here. Unset
 * fields read back as null.
 */
package cn.privevex.model;

public class DoctorEvaluationItem {

    private String id;
    private String doctorName;
    private String datetime;
    private String avatar;
    private String itemType;
    private String itemColor;
    /**
     * Kept as text, so a score of 4.5 is held as "4.5" and must be parsed before any arithmetic.
     */
    private String score;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemColor() {
        return itemColor;
    }

    public void setItemColor(String itemColor) {
        this.itemColor = itemColor;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
