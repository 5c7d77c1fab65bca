/*
 * Holds a batch of ResidentResult entries together with an int nextID.
 */
package cn.privevex.model;

import java.util.List;

public class ResidentData {

    /**
     * A primitive int, so an unset nextID reads 0, while the list reads null.
     */
    private int nextID;
    private List<ResidentResult> list;

    public int getNextID() {
        return nextID;
    }

    public void setNextID(int nextID) {
        this.nextID = nextID;
    }

    public List<ResidentResult> getList() {
        return list;
    }

    public void setList(List<ResidentResult> list) {
        this.list = list;
    }
}
