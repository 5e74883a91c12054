/*
 * Declares the callback for the join-team row of the contact list.
 */
package cn.rongcloud.contactx.portal;

/**
 * 加入群组被点击时对应的回调。
 */
public interface OnJoinTeamItemClickListener {
    void onJoinTeamItemClick();
}
