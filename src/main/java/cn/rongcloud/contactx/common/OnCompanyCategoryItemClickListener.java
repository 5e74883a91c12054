/*
 * Callbacks from a company row of the contact list, each given the company id: expanding or
 * collapsing the row, and its invite, change and manage actions.
 */
package cn.rongcloud.contactx.common;

public interface OnCompanyCategoryItemClickListener {
    void onCompanyCategoryItemClick(String companyId, boolean isExpanded);

    void onCompanyCategoryItemInviteClick(String companyId);

    void onCompanyCategoryItemChangeClick(String companyId);

    void onCompanyCategoryItemManageClick(String companyId);
}
