/*
 * Receives a staff row's check request: user id, wanted state, adapter position.
 */
package cn.rongcloud.picker;

public interface OnCheckStaffItemListener {
    void onCheckStaff(String staffId, boolean isCheck, int position);
}
