/*
 * Mixes text and numeric fields: duration and time are Strings, calories and distance are floats,
 * startTime is a long and the upload flag is an int. The class does no conversion between them, so
 * every unit and format depends on whoever calls the setters.
 */
package cn.privevex.model;

import cn.privevex.gps.SportsType;

/**
 * One workout: distance in km, duration in minutes (as text), isUpLoad 1 once sent to the server.
 */
public class Motion {

    private long id;
    /**
     * Null until set; when set it holds one of Walk, Run, Ride or Wrist.
     */
    private SportsType sportsType;
    private String duration;
    /**
     * A float keeps about seven significant digits, so large or very precise values come back
     * rounded.
     */
    private float calories;
    private String time;
    /**
     * startTime is a long while time is a String, and nothing here keeps the two in step.
     */
    private long startTime;
    private float distance;
    /**
     * An int flag rather than a boolean. It is 0 on a new object, so a record reads as not
     * uploaded until it is set to 1.
     */
    private int isUpLoad;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public SportsType getSportsType() {
        return sportsType;
    }

    public void setSportsType(SportsType sportsType) {
        this.sportsType = sportsType;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getIsUpLoad() {
        return isUpLoad;
    }

    public void setIsUpLoad(int isUpLoad) {
        this.isUpLoad = isUpLoad;
    }
}
