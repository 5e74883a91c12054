/*
 * Read-only view of one friend: id, display name, portrait link and the one-way flag, none of
 * which can be set through this class.
 */
package cn.rongcloud.rce.lib.model;

/**
 * A friend of the current user (GET /friends). unidirectional: the other side does not have the
 * current user as a friend (any more).
 */
public class FriendInfo {

    private String id;
    private String name;
    private String portraitUrl;
    private boolean unidirectional;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public boolean isUnidirectional() {
        return unidirectional;
    }
}
