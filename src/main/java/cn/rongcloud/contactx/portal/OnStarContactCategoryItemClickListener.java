/*
 * Callback from the star header; the flag is the expanded state requested.
 */
package cn.rongcloud.contactx.portal;

public interface OnStarContactCategoryItemClickListener {
    void onStarContactCategoryItemClick(boolean isExpanded);
}
