/*
 * Plain holder for one service pack detail entry: a name and a time, both kept as strings with
 * setters.
 */
package cn.privevex.model;

public class ServicePackDetail {

    private String name;
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
