/*
 * Wraps a list of DataBean items under the field data; each item has a title, a description and a
 * time.
 */
package cn.privevex.model;

import java.util.List;

public class MessageAlarm {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Has the same three fields as MessageNew.DataBean, yet the two are distinct types. Because
     * generics are invariant, a List of one cannot be passed where a List of the other is
     * expected.
     */
    public static class DataBean {
        private String title;
        private String description;
        private String time;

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
    }
}
