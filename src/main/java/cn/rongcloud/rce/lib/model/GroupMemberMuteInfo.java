/*
 * Pairs a member id with the mute state to apply, both fixed at construction and only read
 * afterwards.
 */
package cn.rongcloud.rce.lib.model;

import cn.rongcloud.rce.lib.GroupTask;

/**
 * A member and the mute state to set for it.
 */
public class GroupMemberMuteInfo {

    private String memberId;
    private GroupTask.GroupMemberMuteStatus memberMuteStatus;

    public String getMemberId() {
        return memberId;
    }

    public GroupTask.GroupMemberMuteStatus getMemberMuteStatus() {
        return memberMuteStatus;
    }

    /**
     * Takes the enum itself, not its code; null arguments are stored unchecked.
     */
    public GroupMemberMuteInfo(String memberId, GroupTask.GroupMemberMuteStatus memberMuteStatus) {
        this.memberId = memberId;
        this.memberMuteStatus = memberMuteStatus;
    }
}
