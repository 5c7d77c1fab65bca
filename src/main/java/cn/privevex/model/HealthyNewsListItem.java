/*
 * Holds one news entry: numeric id, title, description and image path.
 */
package cn.privevex.model;

public class HealthyNewsListItem {

    /**
     * A primitive long, so an unset id reads 0 and cannot be told apart from a real id of 0.
     */
    private long id;
    private String title;
    private String description;
    private String imagePath;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
