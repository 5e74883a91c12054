/*
 * Holds one flag, needJoinPermit, which is settable through the only method here.
 */
package cn.rongcloud.rce.lib.model;

/**
 * Result of inviting members: whether the group needs the manager to approve joins.
 */
public class GroupInviteInfo {

    private boolean needJoinPermit;

    public void setNeedJoinPermit(boolean needJoinPermit) {
        this.needJoinPermit = needJoinPermit;
    }
}
