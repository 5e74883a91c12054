/*
 * Holds one child of parentId with its id, level and type; type is kept as an int and turned into
 * an OrganizationType on read.
 */
package cn.rongcloud.rce.lib.model;

/**
 * A node directly under parentId in the organization tree: its id and kind only.
 */
public class BaseOrgMemberInfo {

    private String parentId;
    private String id;
    private int type;
    private int level;

    public String getParentId() {
        return parentId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public BaseOrgMemberInfo(String parentId) {
        this.parentId = parentId;
    }

    public OrganizationType getType() {
        // type is used as an ordinal index: a value outside OrganizationType's range throws
        // ArrayIndexOutOfBoundsException, and reordering the enum changes what stored numbers
        // mean.
        return OrganizationType.values()[type];
    }

    public void setType(int type) {
        this.type = type;
    }
}
