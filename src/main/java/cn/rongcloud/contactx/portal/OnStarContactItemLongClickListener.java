/*
 * Callback for a long press on a star contact, given its user id.
 */
package cn.rongcloud.contactx.portal;

public interface OnStarContactItemLongClickListener {
    void onStarContactLongClick(String userId);
}
