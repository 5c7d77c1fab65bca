/*
 * Holds one message with title, description, time and source, all Strings that read null until
 * set.
 */
package cn.privevex.model;

public class Message {

    private String title;
    private String description;
    /**
     * time is text rather than a timestamp, so it is kept exactly as given.
     */
    private String time;
    private String source;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
