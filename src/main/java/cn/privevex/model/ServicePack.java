/*
 * Plain holder for one service pack entry: an fwbid string and a name, each with a getter and
 * setter.
 */
package cn.privevex.model;

public class ServicePack {

    private String fwbid;
    private String name;

    public String getFwbid() {
        return fwbid;
    }

    public void setFwbid(String fwbid) {
        this.fwbid = fwbid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
