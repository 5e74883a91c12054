/*
 * Mutable bean for one organization node shown in lists, covering staff, departments and companies
 * alike. The type field says which kind of node it is. parentType, executive, the two dates,
 * companyType, departmentName, alias and executiveCount can be set but not read back here.
 */
package cn.rongcloud.rce.lib.model;

import java.util.List;

/**
 * A node of the organization tree (staff, department or company) as the lists show it.
 */
public class OrganizationMemberInfo {

    private String id;
    private String name;
    private String parentId;
    /**
     * Raw int, unlike type, and never converted to OrganizationType here.
     */
    private int parentType;
    /**
     * Steps from the root company down to this node, held as the list passed to setPath, without a
     * copy.
     */
    private List<OrganizationPathInfo> path;
    private boolean executive;
    private String portraitUrl;
    /**
     * Dates are plain long values named createDate and updateDate, not createDt as in the other
     * beans.
     */
    private long createDate;
    private long updateDate;
    private OrganizationType type;
    /**
     * memberCount and executiveCount are separate counters that nothing here keeps consistent.
     */
    private int memberCount;
    private CompanyType companyType;
    private String departmentName;
    private String alias;
    private int executiveCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }

    public List<OrganizationPathInfo> getPath() {
        return path;
    }

    public void setPath(List<OrganizationPathInfo> path) {
        this.path = path;
    }

    public void setExecutive(boolean executive) {
        this.executive = executive;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public OrganizationType getType() {
        return type;
    }

    public void setType(OrganizationType type) {
        this.type = type;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setCompanyType(CompanyType companyType) {
        this.companyType = companyType;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setExecutiveCount(int executiveCount) {
        this.executiveCount = executiveCount;
    }
}
