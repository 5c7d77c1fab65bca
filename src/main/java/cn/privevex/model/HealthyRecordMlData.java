/*
 * Wraps a list of ListBean records, each describing one diagnosis by organization, department,
 * diagnosis type, time and number. Every field is a String, including the codes and the time, so
 * no format is enforced here. The list is null until setList is called.
 */
package cn.privevex.model;

import java.util.List;

public class HealthyRecordMlData {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * The organization and the diagnosis type each appear twice, as a name and a code (orgName
     * with orgCode, diagTypeName with diagTypeCode). This class does nothing to keep each pair
     * consistent.
     */
    public static class ListBean {
        private String orgName;
        private String departName;
        private String diagTypeName;
        /**
         * diagTime is plain text, so sorting by it is character by character unless it is parsed
         * first. For example, "9" sorts after "10".
         */
        private String diagTime;
        private String diagTypeCode;
        private String orgCode;
        /**
         * diagNo is kept as text too, so leading zeros in it are preserved.
         */
        private String diagNo;

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public String getDepartName() {
            return departName;
        }

        public void setDepartName(String departName) {
            this.departName = departName;
        }

        public String getDiagTypeName() {
            return diagTypeName;
        }

        public void setDiagTypeName(String diagTypeName) {
            this.diagTypeName = diagTypeName;
        }

        public String getDiagTime() {
            return diagTime;
        }

        public void setDiagTime(String diagTime) {
            this.diagTime = diagTime;
        }

        public String getDiagTypeCode() {
            return diagTypeCode;
        }

        public void setDiagTypeCode(String diagTypeCode) {
            this.diagTypeCode = diagTypeCode;
        }

        public String getOrgCode() {
            return orgCode;
        }

        public void setOrgCode(String orgCode) {
            this.orgCode = orgCode;
        }

        public String getDiagNo() {
            return diagNo;
        }

        public void setDiagNo(String diagNo) {
            this.diagNo = diagNo;
        }
    }
}
