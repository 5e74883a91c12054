/*
 * Implementations receive the id of the team to show next.
 */
package cn.rongcloud.contactx.common;

/**
 * The host of the contact portal switches the shown team here.
 */
public interface OnOrgChangeListener {
    void onOrgChangeClick(String companyId);
}
