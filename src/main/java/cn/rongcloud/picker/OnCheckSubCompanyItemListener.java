/*
 * Receives a sub-company row's check request: id, wanted state, adapter position.
 */
package cn.rongcloud.picker;

public interface OnCheckSubCompanyItemListener {
    void onCheckSubCompany(String companyId, boolean isCheck, int position);
}
