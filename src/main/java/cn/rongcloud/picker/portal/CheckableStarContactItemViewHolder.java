/*
 * Draws one staff row and turns a tap into a check request through the listener. update stores the
 * staff so that later taps and getBindItemId can report its user id; before the first update both
 * do nothing useful.
 */
package cn.rongcloud.picker.portal;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.contact.R;
import cn.rongcloud.picker.OnCheckStaffItemListener;
import cn.rongcloud.picker.organization.CheckStatus;
import cn.rongcloud.picker.viewHolder.CheckableItemViewHolder;
import cn.rongcloud.rce.lib.glide.RceGlideManager;
import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * A staff row with a check box; a tap asks to flip its check unless it is locked.
 */
public class CheckableStarContactItemViewHolder extends CheckableItemViewHolder<StaffInfo> implements View.OnClickListener {
    private final ImageView portrait;
    private final TextView title;
    private OnCheckStaffItemListener checkStaffListener;
    private StaffInfo staffInfo;

    public CheckableStarContactItemViewHolder(View itemView) {
        super(itemView);
        portrait = itemView.findViewById(R.id.rce_portrait);
        title = itemView.findViewById(R.id.rce_title);
        itemView.setOnClickListener(this);
    }

    public void setCheckStaffListener(OnCheckStaffItemListener checkStaffListener) {
        this.checkStaffListener = checkStaffListener;
    }

    @Override
    public void update(StaffInfo staffInfo, CheckStatus status) {
        super.update(staffInfo, status);
        this.staffInfo = staffInfo;
        // A non-empty alias wins over the name.
        title.setText(TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias());
        // With no portrait URL, the user id is passed to loadPortrait instead.
        String url = TextUtils.isEmpty(staffInfo.getPortraitUrl()) ? staffInfo.getUserId() : staffInfo.getPortraitUrl();
        RceGlideManager.getInstance().loadPortrait(url, portrait, R.drawable.rce_default_portrait);
    }

    @Override
    public void onClick(View v) {
        // Locked rows, DISABLED or UN_CHECKABLE, ignore taps; the request carries the value from
        // isToCheck and the holder's adapter position.
        if (checkStaffListener != null && staffInfo != null
                && checkStatus != CheckStatus.DISABLED && checkStatus != CheckStatus.UN_CHECKABLE) {
            checkStaffListener.onCheckStaff(staffInfo.getUserId(), isToCheck(), getAdapterPosition());
        }
    }

    @Override
    public String getBindItemId() {
        // Returns an empty id before the first update.
        return staffInfo != null ? staffInfo.getUserId() : "";
    }
}
