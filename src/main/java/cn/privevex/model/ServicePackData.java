/*
 * Holds a list of ServicePack entries. The list stays null until setList assigns one.
 */
package cn.privevex.model;

import java.util.List;

public class ServicePackData {

    private List<ServicePack> list;

    public List<ServicePack> getList() {
        return list;
    }

    public void setList(List<ServicePack> list) {
        this.list = list;
    }
}
