/*
 * Declares the callback for the team entry on the my-group row.
 */
package cn.rongcloud.contactx.portal;

public interface OnMyTeamItemClickListener {
    void onMyTeamItemClick();
}
