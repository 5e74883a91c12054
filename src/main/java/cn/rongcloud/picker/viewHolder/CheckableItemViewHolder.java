/*
 * Base for picker rows. update(t, status) records the status and draws the matching check-box
 * image, and isToCheck uses that recorded status to decide which way the next tap goes. Subclasses
 * bind the item and supply its id.
 */
package cn.rongcloud.picker.viewHolder;

import android.view.View;
import android.widget.ImageView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.picker.organization.CheckStatus;

/**
 * A picker row with a check box "rce_checkbox" showing its CheckStatus.
 */
public abstract class CheckableItemViewHolder<T> extends BaseItemViewHolder<T> {
    /**
     * The last status passed to update; it starts unchecked, so isToCheck is true before any
     * binding.
     */
    protected CheckStatus checkStatus = CheckStatus.UN_CHECKED;
    protected ImageView checkBox;

    public CheckableItemViewHolder(View itemView) {
        super(itemView);
        checkBox = itemView.findViewById(R.id.rce_checkbox);
    }

    @Override
    public void update(T t) {
        // Binding without a status draws the row as unchecked.
        update(t, CheckStatus.UN_CHECKED);
    }

    public void update(T t, CheckStatus status) {
        // Recorded before the null check, so rows whose layout has no check box still answer
        // isToCheck correctly.
        checkStatus = status;
        if (checkBox == null) {
            return;
        }
        // Reset to full opacity because holders are recycled: a row drawn DISABLED at half alpha
        // would otherwise stay faded.
        checkBox.setImageAlpha(255);
        switch (status) {
            case CHECKED:
                checkBox.setImageResource(R.drawable.rce_ic_checkbox_full);
                break;
            case PART_CHECKED:
                checkBox.setImageResource(R.drawable.rce_ic_checkbox_part);
                break;
            case PART_UNCHECKABLE:
                checkBox.setImageResource(R.drawable.rce_ic_checkbox_part_gray);
                break;
            case UN_CHECKABLE:
                checkBox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
                break;
            case DISABLED:
                checkBox.setImageResource(R.drawable.rce_ic_checkbox_none);
                // Alpha 128 of 255 draws the empty box at about half opacity.
                checkBox.setImageAlpha(128);
                break;
            default:
                checkBox.setImageResource(R.drawable.rce_ic_checkbox_none);
                break;
        }
    }

    /** Whether a tap asks to check (true) or to uncheck (false). */
    protected boolean isToCheck() {
        // Every status other than CHECKED counts as a request to check; e.g. a PART_CHECKED row
        // asks to check on tap.
        return checkStatus != CheckStatus.CHECKED;
    }

    /** Id of the bound item, "" before binding. */
    public abstract String getBindItemId();
}
