/*
 * Wraps the OrganizationMemberInfo entries of one department under the key data, read-only.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;

import java.util.List;

/**
 * Result of GET /departments/{id}/branches.
 */
public class InternalDepartmentMemberListInfo {

    private List<OrganizationMemberInfo> data;

    public List<OrganizationMemberInfo> getData() {
        return data;
    }
}
