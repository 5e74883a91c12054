/*
 * Adds read-only mid and groupId to what GroupMemberInfo holds. mid is a separate field, so
 * getMemberId does not return it.
 */
package cn.rongcloud.rce.lib.model;

/**
 * One member as GET /groups/{groupId}/members/{id} returns it; the member id comes as "mid".
 */
public class GroupSingleMemberInfo extends GroupMemberInfo {

    private String mid;
    private String groupId;

    public String getMid() {
        return mid;
    }

    public String getGroupId() {
        return groupId;
    }
}
