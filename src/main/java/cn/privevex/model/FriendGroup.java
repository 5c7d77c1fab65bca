/*
 * Holds one friend group: numeric id, name, description, photo path, creator name, notice and two
 * flags. The text fields read null until set, the flags false and the id 0. The class applies no
 * checks, so any combination of values can be stored.
 */
package cn.privevex.model;

public class FriendGroup {

    private long id;
    private String name;
    private String description;
    private String photoPath;
    private String creatorName;
    private String notice;
    /**
     * isMy and isOwn are separate flags with no rule linking them here, so they can be true
     * together, false together, or differ.
     */
    private boolean isMy;
    private boolean isOwn;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * The getter names isIsMy and isIsOwn come from adding the is-prefix to fields that already
     * start with is.
     */
    public boolean isIsMy() {
        return isMy;
    }

    public void setIsMy(boolean isMy) {
        this.isMy = isMy;
    }

    public boolean isIsOwn() {
        return isOwn;
    }

    public void setIsOwn(boolean isOwn) {
        this.isOwn = isOwn;
    }
}
