/*
 * Supplies a member's check state; a null answer draws the row unchecked.
 */
package cn.rongcloud.group.search.interfaces;

import cn.rongcloud.picker.organization.CheckStatus;

public interface GroupMemberCheckStatusProvider {
    CheckStatus getGroupMemberCheckStatus(String memberId);
}
