/*
 * Receives a select-mode row tap; isCheck is true unless the row was drawn checked.
 */
package cn.rongcloud.group.search.interfaces;

public interface OnGroupMemberItemCheckListener {
    void onGroupMemberItemCheck(String memberId, boolean isCheck);
}
