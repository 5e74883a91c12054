/*
 * Receives a staff row tap with that person's user id.
 */
package cn.rongcloud.contactx.common;

public interface OnStaffItemClickListener {
    void onStaffItemClick(String userId);
}
