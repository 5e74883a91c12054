/*
 * Pairs a staff id with one department path string and an executive flag. Only id can be read
 * back; the other two fields are write-only here.
 */
package cn.rongcloud.rce.lib.model;

/**
 * A staff member with one of its department paths.
 */
public class OrganizationStaffMemberPath {

    private String id;
    private String departPath;
    private boolean executive;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDepartPath(String departPath) {
        this.departPath = departPath;
    }

    public void setExecutive(boolean executive) {
        this.executive = executive;
    }
}
