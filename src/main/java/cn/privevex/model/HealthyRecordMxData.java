/*
 * The data sits in the nested DataBean, which holds a list of ListBean rows. Each row names a
 * table by an English name and a Chinese name, alongside a field id. The outer class declares no
 * fields, so an instance of it carries nothing; callers work with DataBean.
 */
package cn.privevex.model;

import java.util.List;

public class HealthyRecordMxData {

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * All three values are independent Strings; nothing in the class ties the two table names
         * to each other or to fieldId.
         */
        public static class ListBean {
            private String fieldId;
            private String tableEnName;
            private String tableCnName;

            public String getFieldId() {
                return fieldId;
            }

            public void setFieldId(String fieldId) {
                this.fieldId = fieldId;
            }

            public String getTableEnName() {
                return tableEnName;
            }

            public void setTableEnName(String tableEnName) {
                this.tableEnName = tableEnName;
            }

            public String getTableCnName() {
                return tableCnName;
            }

            public void setTableCnName(String tableCnName) {
                this.tableCnName = tableCnName;
            }
        }
    }
}
