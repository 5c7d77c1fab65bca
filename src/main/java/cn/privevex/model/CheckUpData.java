/*
 * Wraps a list of check-up entries, each pairing a department name with a URL string. The list
 * stays null until setList is called, so callers must check it before iterating.
 */
package cn.privevex.model;

import java.util.List;

public class CheckUpData {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One entry; url and checkUpDepart are independent Strings that each read null when unset.
     */
    public static class ListBean {
        private String url;
        private String checkUpDepart;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCheckUpDepart() {
            return checkUpDepart;
        }

        public void setCheckUpDepart(String checkUpDepart) {
            this.checkUpDepart = checkUpDepart;
        }
    }
}
