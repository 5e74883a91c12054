/*
 * Holds one int flag, needJoniPermit, read through its getter unchanged.
 */
package cn.rongcloud.rce.lib.model.internal;

/**
 * Result of POST /groups/{id}/invite; 1 = joins need approval.
 */
public class InternalGroupInviteInfo {

    private int needJoniPermit;

    public int getNeedJoniPermit() {
        return needJoniPermit;
    }
}
