/*
 * Receives a department row's check request: id, wanted state, adapter position.
 */
package cn.rongcloud.picker;

public interface OnCheckDepartItemListener {
    void onCheckDepart(String departId, boolean isCheck, int position);
}
