/*
 * Pairs the changed membership rows (deptMemberList, one InternalOrganizationNodeInfo each) with a
 * long timestamp. Both are read-only.
 */
package cn.rongcloud.rce.lib.model.internal;

import java.util.List;

/**
 * Result of GET /organization/diff/{version}.
 */
public class InternalDiffOrganizationList {

    private List<InternalOrganizationNodeInfo> deptMemberList;
    private long timestamp;

    public List<InternalOrganizationNodeInfo> getDeptMemberList() {
        return deptMemberList;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
