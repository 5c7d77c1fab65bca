/*
 * Wraps a list of ServicePackComplete entries. getList returns the stored reference, which is null
 * until setList is called.
 */
package cn.privevex.model;

import java.util.List;

public class ServicePackCompleteData {

    private List<ServicePackComplete> list;

    public List<ServicePackComplete> getList() {
        return list;
    }

    public void setList(List<ServicePackComplete> list) {
        this.list = list;
    }
}
