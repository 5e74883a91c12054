/*
 * Binds the star-contacts header title and turns a tap into a fold request. It passes the opposite
 * of its current expanded state to the listener and changes nothing itself.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.view.View;

import cn.rongcloud.contactx.portal.OnStarContactCategoryItemClickListener;

/**
 * Header of the star contacts; a tap asks to fold or unfold them.
 */
public class StarContactCategoryItemViewHolder extends ContactExpandableItemViewHolder<String> {
    private OnStarContactCategoryItemClickListener onStarContactCategoryItemClickListener;

    public StarContactCategoryItemViewHolder(View itemView, boolean isEnableExpand) {
        super(itemView, isEnableExpand);
    }

    public void setOnStarContactCategoryItemClickListener(OnStarContactCategoryItemClickListener listener) {
        this.onStarContactCategoryItemClickListener = listener;
    }

    @Override
    public void update(String title) {
        titleTextView.setText(title);
    }

    @Override
    public void update(String title, boolean isExpand, boolean isEnableExpand) {
        // The base update gets the fold state; this one then sets the title text.
        super.update(title, isExpand, isEnableExpand);
        titleTextView.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Without a listener a tap does nothing.
        if (onStarContactCategoryItemClickListener != null) {
            // With the stars unfolded this asks to fold them (false), and with them folded it asks
            // to unfold (true).
            onStarContactCategoryItemClickListener.onStarContactCategoryItemClick(!isExpanded);
        }
    }
}
