/*
 * Holds one ranking row: name, distance text, a number, an overspeed flag and an image string.
 */
package cn.privevex.model;

public class MotionRank {

    private String name;
    /**
     * Text here, whereas Motion keeps its distance as a float.
     */
    private String distance;
    /**
     * num defaults to 0 and overspeed to false when never set.
     */
    private int num;
    private boolean overspeed;
    private String image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isOverspeed() {
        return overspeed;
    }

    public void setOverspeed(boolean overspeed) {
        this.overspeed = overspeed;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
