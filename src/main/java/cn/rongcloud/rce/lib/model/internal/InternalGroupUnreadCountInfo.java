/*
 * unreadCount is a boxed Integer, so a missing value reads as null, not 0.
 */
package cn.rongcloud.rce.lib.model.internal;

/**
 * Result of GET /groups/receiver_unread.
 */
public class InternalGroupUnreadCountInfo {

    private Integer unreadCount;

    public Integer getUnreadCount() {
        return unreadCount;
    }
}
