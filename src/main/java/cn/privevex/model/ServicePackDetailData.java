/*
 * Wraps a list of ServicePackDetail entries. The list is stored and returned as the same
 * reference, and is null until set.
 */
package cn.privevex.model;

import java.util.List;

public class ServicePackDetailData {

    private List<ServicePackDetail> list;

    public List<ServicePackDetail> getList() {
        return list;
    }

    public void setList(List<ServicePackDetail> list) {
        this.list = list;
    }
}
