/*
 * Looks up the GroupMemberInfo for a given member id.
 */
package cn.rongcloud.group.search.interfaces;

import cn.rongcloud.rce.lib.model.GroupMemberInfo;

public interface GroupMemberInfoProvider {
    GroupMemberInfo getGroupMemberInfo(String memberId);
}
