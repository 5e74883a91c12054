/*
 * Describes one link between an organisation node and its parent, with its order, creation and
 * update times, the path and a relation type. The int fields memberType, parentType and
 * memberState are kept raw and turned into enums only in their getters. Callers read node kinds
 * through getMemberType and getParentType, and deletion through getMemberState.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;

import java.util.List;

/**
 * One row of GET /organization/diff/{version}: a member (staff, department or company) under a
 * parent. memberType/parentType are OrganizationType values, memberState 2 means deleted.
 */
public class InternalOrganizationNodeInfo {

    private String memberUid;
    private String parentUid;
    private int memberType;
    private int parentType;
    private int order;
    private long createDt;
    private long updateDt;
    private List<OrganizationPathInfo> path;
    private int relationType;
    private int memberState;

    public String getMemberUid() {
        return memberUid;
    }

    public String getParentUid() {
        return parentUid;
    }

    public int getOrder() {
        return order;
    }

    public long getCreateDt() {
        return createDt;
    }

    public long getUpdateDt() {
        return updateDt;
    }

    public List<OrganizationPathInfo> getPath() {
        return path;
    }

    public int getRelationType() {
        return relationType;
    }

    /**
     * Only the two numbers that getMemberState tells apart. value is private, so outside code can
     * only compare the constants.
     */
    public enum MemberState {
        NORMAL(0),
        DELETED(2);

        private int value;

        MemberState(int value) {
            this.value = value;
        }
    }

    /**
     * memberType is used as an ordinal of OrganizationType. It must lie between 0 and
     * values().length - 1, or the array index throws. The order of the OrganizationType constants
     * therefore decides the mapping.
     */
    public OrganizationType getMemberType() {
        return OrganizationType.values()[memberType];
    }

    /**
     * Same ordinal rule as getMemberType, applied to parentType.
     */
    public OrganizationType getParentType() {
        return OrganizationType.values()[parentType];
    }

    /**
     * Only 2 counts as DELETED. Every other number, for example 1 or an unset 0, reads as NORMAL.
     */
    public MemberState getMemberState() {
        return memberState == MemberState.DELETED.value ? MemberState.DELETED : MemberState.NORMAL;
    }
}
