/*
 * Holds only the id string of the new department, read-only.
 */
package cn.rongcloud.rce.lib.model.WOrganization;

/**
 * Result of creating a department.
 */
public class TeamAddDepattmentBean {

    private String id;

    public String getId() {
        return id;
    }
}
