/*
 * Callback for a tapped sub-company row, given its id and name.
 */
package cn.rongcloud.contactx.organization;

public interface OnSubCompanyItemClickListener {
    void onSubCompanyItemClick(String companyId, String companyName);
}
