/*
 * Callback for a tap on the other-teams entry, without arguments.
 */
package cn.rongcloud.contactx.portal;

public interface OnOtherCompanyItemClickListener {
    void onOtherCompanyItemClick();
}
