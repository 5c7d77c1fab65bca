/*
 * Holds one check-up department name, which stays null until set.
 */
package cn.privevex.model;

public class CheckUp {

    private String checkUpDepart;

    public String getCheckUpDepart() {
        return checkUpDepart;
    }

    public void setCheckUpDepart(String checkUpDepart) {
        this.checkUpDepart = checkUpDepart;
    }
}
