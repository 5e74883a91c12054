/*
 * Receives the member id of a row tapped outside select mode.
 */
package cn.rongcloud.group.search.interfaces;

public interface OnGroupMemberItemClickListener {
    void onGroupMemberItemClick(String memberId);
}
