/*
 * Holds calorie, distance and public rank, all as Strings. For example, a rank of 3 is held as "3"
 * and must be parsed before any arithmetic.
 */
package cn.privevex.model;

public class MotionDataItem {

    private String calorie;
    private String distance;
    private String publicRank;

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPublicRank() {
        return publicRank;
    }

    public void setPublicRank(String publicRank) {
        this.publicRank = publicRank;
    }
}
