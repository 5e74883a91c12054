/*
 * Receives a staff row long press with that person's user id.
 */
package cn.rongcloud.contactx.common;

public interface OnStaffItemLongClickListener {
    void onStaffItemLongClick(String userId);
}
