/*
 * Holds only the id given to a newly created group, with a getter and no setter.
 */
package cn.rongcloud.rce.lib.model;

/**
 * Result of POST /groups.
 */
public class CreateGroupResultInfo {

    private String id;

    public String getId() {
        return id;
    }
}
