/*
 * Read-only view of a non-staff user's id, display name and portrait URL. No member can change
 * them.
 */
package cn.rongcloud.rce.lib.model;

/**
 * Name and portrait of a user that is no staff member (e.g. a robot).
 */
public class UserBasicInfo {

    private String id;
    private String name;
    private String portraitUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }
}
