/*
 * Holds one page of results as plain data: the paging values pageNum, pageSize and count, plus a
 * list of RowsBean entries. Each RowsBean carries the id, names, counts, timestamps, flags and
 * keyword strings of one entry. Neither class computes or checks anything. Values go in through
 * setters and come out unchanged through getters, and toString on both classes gives a readable
 * dump for logging.
 */
package cn.rongcloud.rce.lib.model;

import java.util.List;

public class AddTeamInfo {

    /**
     * All three paging values are boxed Integers, so each reads as null until it is set, and
     * unboxing a null into an int throws NullPointerException.
     */
    private Integer pageNum;
    private Integer pageSize;
    private Integer count;
    /**
     * Stored and returned by reference: setRows keeps the caller's list and getRows hands back
     * that same list, so a change made through either side is seen by both. It is null until set.
     */
    private List<RowsBean> rows;


    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    @Override
    public String toString() {
        // Null fields print as the text null. The rows list is printed through its own toString,
        // which for the standard List classes prints each element with RowsBean.toString.
        return "AddTeamInfo{" +
                "pageNum=" + pageNum +
                ", pageSize=" + pageSize +
                ", count=" + count +
                ", rows=" + rows +
                '}';
    }

    /**
     * Static nested class, so a row can be created and filled without any AddTeamInfo instance. It
     * has only the implicit no-argument constructor, so every field starts as null.
     */
    public static class RowsBean {
        private Integer id;
        private String uid;
        private String name;
        private String fullName;
        private Integer memberCount;
        private Integer version;
        /**
         * createDt and updateDt are boxed Long values held exactly as set; no unit or conversion
         * is applied here.
         */
        private Long createDt;
        private Long updateDt;
        /**
         * Flag-like fields such as companyState, hidden and isPrimary are plain Integers with no
         * allowed range enforced, so any value, including null, is accepted.
         */
        private Integer companyState;
        private Integer level;
        private Integer hidden;
        private String parentUid;
        private String groupUid;
        private String logoUrl;
        private Integer isPrimary;
        private Integer cType;
        /**
         * keywordInitial and keywordFull are free strings. Nothing here derives them from name or
         * fullName, so they must be set separately.
         */
        private String keywordInitial;
        private String keywordFull;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public Integer getMemberCount() {
            return memberCount;
        }

        public void setMemberCount(Integer memberCount) {
            this.memberCount = memberCount;
        }

        public Integer getVersion() {
            return version;
        }

        public void setVersion(Integer version) {
            this.version = version;
        }

        public Long getCreateDt() {
            return createDt;
        }

        public void setCreateDt(Long createDt) {
            this.createDt = createDt;
        }

        public Long getUpdateDt() {
            return updateDt;
        }

        public void setUpdateDt(Long updateDt) {
            this.updateDt = updateDt;
        }

        public Integer getCompanyState() {
            return companyState;
        }

        public void setCompanyState(Integer companyState) {
            this.companyState = companyState;
        }

        public Integer getLevel() {
            return level;
        }

        public void setLevel(Integer level) {
            this.level = level;
        }

        public Integer getHidden() {
            return hidden;
        }

        public void setHidden(Integer hidden) {
            this.hidden = hidden;
        }

        public String getParentUid() {
            return parentUid;
        }

        public void setParentUid(String parentUid) {
            this.parentUid = parentUid;
        }

        public String getGroupUid() {
            return groupUid;
        }

        public void setGroupUid(String groupUid) {
            this.groupUid = groupUid;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public void setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
        }

        public Integer getIsPrimary() {
            return isPrimary;
        }

        public void setIsPrimary(Integer isPrimary) {
            this.isPrimary = isPrimary;
        }

        public Integer getCType() {
            return cType;
        }

        public void setCType(Integer cType) {
            this.cType = cType;
        }

        public String getKeywordInitial() {
            return keywordInitial;
        }

        public void setKeywordInitial(String keywordInitial) {
            this.keywordInitial = keywordInitial;
        }

        public String getKeywordFull() {
            return keywordFull;
        }

        public void setKeywordFull(String keywordFull) {
            this.keywordFull = keywordFull;
        }

        @Override
        public String toString() {
            // Text fields are wrapped in single quotes and numbers are not, so a null uid prints
            // as uid='null' while a null id prints as id=null.
            return "RowsBean{" +
                    "id=" + id +
                    ", uid='" + uid + '\'' +
                    ", name='" + name + '\'' +
                    ", fullName='" + fullName + '\'' +
                    ", memberCount=" + memberCount +
                    ", version=" + version +
                    ", createDt=" + createDt +
                    ", updateDt=" + updateDt +
                    ", companyState=" + companyState +
                    ", level=" + level +
                    ", hidden=" + hidden +
                    ", parentUid='" + parentUid + '\'' +
                    ", groupUid='" + groupUid + '\'' +
                    ", logoUrl='" + logoUrl + '\'' +
                    ", isPrimary=" + isPrimary +
                    ", cType=" + cType +
                    ", keywordInitial='" + keywordInitial + '\'' +
                    ", keywordFull='" + keywordFull + '\'' +
                    '}';
        }
    }
}
