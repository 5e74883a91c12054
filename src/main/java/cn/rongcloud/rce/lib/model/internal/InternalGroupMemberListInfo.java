/*
 * Wraps the GroupMemberInfo entries of one group under the key data, read-only.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.GroupMemberInfo;

import java.util.List;

/**
 * Result of GET /groups/{id}/members.
 */
public class InternalGroupMemberListInfo {

    private List<GroupMemberInfo> data;

    public List<GroupMemberInfo> getData() {
        return data;
    }
}
