/*
 * Mutable bean for one group. The group kind, mute state, join-verification rule and group status
 * are held as plain ints and turned into enums only in their getters and setters. GroupType
 * converts by ordinal through its own valueOf, while the other three use the value codes of the
 * GroupTask enums. Members come as a list of GroupMemberInfo, and toString prints their count
 * instead of the members.
 */
package cn.rongcloud.rce.lib.model;

import cn.rongcloud.rce.lib.GroupTask;

import java.util.List;

/**
 * A group as the server sends it (GET /groups/{id}) and as t_group stores it. The enum-valued
 * fields travel as ints.
 */
public class GroupInfo {

    /**
     * Sent and stored by ordinal.
     */
    public enum GroupType {
        CUSTOM,
        DEPARTMENT,
        COMPANY;

        /**
         * Overload taking an int, beside the generated valueOf(String). It indexes values()
         * directly, so reordering the constants changes how stored numbers read back: 1 gives
         * DEPARTMENT, 2 gives COMPANY, and 3 or -1 gives CUSTOM.
         */
        public static GroupType valueOf(int ordinal) {
            if (ordinal < 0 || ordinal >= values().length) {
                return CUSTOM;
            }
            return values()[ordinal];
        }
    }

    private String id;
    private String name;
    private String portraitUrl;
    /**
     * Raw GroupType ordinal, read through getType, which turns any out-of-range number into
     * CUSTOM.
     */
    private int type;
    private String departId;
    private String managerId;
    private String creatorId;
    private String organizationId;
    private String notice;
    private long noticeUpdateDt;
    private int memberCnt;
    private int maxCnt;
    private int version;
    /**
     * Raw GroupTask.GroupMuteStatus code, converted by getGroupMuteStatus; the two fields below
     * are converted the same way by their own getters.
     */
    private int muteStatus;
    private int joinVerify;
    private int groupStatus;
    /**
     * Permission levels stay raw ints here, with no enum conversion and no range check.
     */
    private int permissionLevelForInviteMember;
    private int permissionLevelForPublishNotice;
    /**
     * Null unless filled; toString then reports 0 members.
     */
    private List<GroupMemberInfo> members;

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

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public GroupType getType() {
        return GroupType.valueOf(type);
    }

    public void setType(GroupType type) {
        // Stores the ordinal, so setType(DEPARTMENT) writes 1. A null argument throws
        // NullPointerException.
        this.type = type.ordinal();
    }

    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public long getNoticeUpdateDt() {
        return noticeUpdateDt;
    }

    public int getMemberCnt() {
        return memberCnt;
    }

    public void setMemberCnt(int memberCnt) {
        this.memberCnt = memberCnt;
    }

    public int getMaxCnt() {
        return maxCnt;
    }

    public void setMaxCnt(int maxCnt) {
        this.maxCnt = maxCnt;
    }

    public int getVersion() {
        return version;
    }

    public GroupTask.GroupMuteStatus getGroupMuteStatus() {
        return GroupTask.GroupMuteStatus.valueOf(muteStatus);
    }

    public void setGroupMuteStatus(GroupTask.GroupMuteStatus status) {
        // Stores the enum's value code rather than its ordinal, unlike setType. A null status
        // throws NullPointerException.
        this.muteStatus = status.getValue();
    }

    public GroupTask.GroupJoinVerify getJoinVerify() {
        return GroupTask.GroupJoinVerify.valueOf(joinVerify);
    }

    public void setJoinVerify(GroupTask.GroupJoinVerify joinVerify) {
        this.joinVerify = joinVerify.getValue();
    }

    public GroupTask.GroupStatus getGroupStatus() {
        return GroupTask.GroupStatus.valueOf(groupStatus);
    }

    public void setGroupStatus(GroupTask.GroupStatus groupStatus) {
        this.groupStatus = groupStatus.getValue();
    }

    public int getPermissionLevelForInviteMember() {
        return permissionLevelForInviteMember;
    }

    public void setPermissionLevelForInviteMember(int level) {
        this.permissionLevelForInviteMember = level;
    }

    public int getPermissionLevelForPublishNotice() {
        return permissionLevelForPublishNotice;
    }

    public void setPermissionLevelForPublishNotice(int level) {
        this.permissionLevelForPublishNotice = level;
    }

    public List<GroupMemberInfo> getMembers() {
        return members;
    }

    public void setMembers(List<GroupMemberInfo> members) {
        this.members = members;
    }

    @Override
    public String toString() {
        // Prints only the size of the member list, and a null list prints as 0. Notice, departId,
        // creatorId and the other enum codes are left out.
        return "GroupInfo{id='" + id + "', name='" + name + "', portraitUrl='" + portraitUrl
                + "', type=" + type + ", managerId='" + managerId + "', memberCnt=" + memberCnt
                + ", version=" + version + ", members=" + (members == null ? 0 : members.size()) + '}';
    }
}
