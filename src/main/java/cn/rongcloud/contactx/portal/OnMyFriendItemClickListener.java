/*
 * Callback for a tap on the friends entry; it carries no data.
 */
package cn.rongcloud.contactx.portal;

public interface OnMyFriendItemClickListener {
    void onMyFriendItemClick();
}
