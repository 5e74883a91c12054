/*
 * Callback for a tap on the my-groups entry, without arguments.
 */
package cn.rongcloud.contactx.portal;

public interface OnMyGroupItemClickListener {
    void onMyGroupItemClick();
}
