/*
 * Describes a family group by numeric id, name and an ownership flag.
 */
package cn.privevex.model;

public class FamilyGroup {

    private long id;
    private String groupName;
    /**
     * The getter isIsOwn applies the bean is-prefix to a field already named isOwn; the flag
     * defaults to false.
     */
    private boolean isOwn;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isIsOwn() {
        return isOwn;
    }

    public void setIsOwn(boolean isOwn) {
        this.isOwn = isOwn;
    }
}
