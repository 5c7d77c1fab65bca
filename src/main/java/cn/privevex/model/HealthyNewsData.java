/*
 * Holds a list of news items plus a nextID string, both null until set.
 */
package cn.privevex.model;

import java.util.List;

public class HealthyNewsData {

    private List<HealthyNewsListItem> newsList;
    /**
     * A String here, while ResidentData keeps its nextID as an int.
     */
    private String nextID;

    public List<HealthyNewsListItem> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<HealthyNewsListItem> newsList) {
        this.newsList = newsList;
    }

    public String getNextID() {
        return nextID;
    }

    public void setNextID(String nextID) {
        this.nextID = nextID;
    }
}
