/*
 * Adds an expand arrow, an expanded flag and a manage-mode switch to contact rows. The row itself
 * is the click target and subclasses decide what a tap does. The two- and three-argument update
 * methods record the state and turn the arrow.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.view.View;
import android.widget.ImageView;

import cn.rongcloud.contact.R;

public abstract class ContactExpandableItemViewHolder<T> extends ContactBaseItemViewHolder<T> {
    protected ImageView indicator;
    protected boolean isExpanded;

    public boolean showManage = false;
    public void setShowManage(boolean show){
        showManage = show;
    }
    public boolean isShowManage() {
        return showManage;
    }
    public ContactExpandableItemViewHolder(View itemView, boolean isEnableExpand) {
        super(itemView);
        // setOnClickListener makes the row clickable, so setClickable(false) below must come after
        // it to take effect.
        itemView.setOnClickListener(this);
        indicator = itemView.findViewById(R.id.img_right_arrow);
        if (!isEnableExpand) {
            indicator.setVisibility(View.GONE);
            itemView.setClickable(false);
        }
    }

    @Override
    public void update(T t) {

    }

    public void update(T t, boolean isExpand) {
        isExpanded = isExpand;
        if (isExpanded) {
            // Rotation is absolute, so binding the same state twice leaves the arrow where it is:
            // -90 when expanded, 90 when collapsed.
            indicator.animate().setDuration(1000).rotation(-90)
                    .start();
        } else {
            indicator.animate().setDuration(1000).rotation(90).start();
        }
    }

    public void update(T t, boolean isExpand, boolean isEnableExpand) {
        isExpanded = isExpand;
        if (isExpanded) {
            indicator.animate().setDuration(1000).rotation(-90)
                    .start();
        } else {
            indicator.animate().setDuration(1000).rotation(90).start();
        }
        // This also restores the arrow and clickability, so a reused holder can switch between
        // expandable and fixed rows.
        if (!isEnableExpand) {
            indicator.setVisibility(View.GONE);
            itemView.setClickable(false);
        } else {
            indicator.setVisibility(View.VISIBLE);
            itemView.setClickable(true);
        }
    }

}
