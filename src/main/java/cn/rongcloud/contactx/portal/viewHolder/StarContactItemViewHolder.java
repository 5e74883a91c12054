/*
 * Binds a starred contact row that shows the alias, or the name when no alias is set, and a
 * portrait. The holder handles both taps and long presses and forwards each with the staff
 * member's user id to its own optional listener.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.contactx.portal.OnStarContactItemLongClickListener;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.glide.RceGlideManager;
import cn.rongcloud.rce.lib.model.StaffInfo;

public class StarContactItemViewHolder extends ContactBaseItemViewHolder<StaffInfo> implements View.OnLongClickListener{

    private StaffInfo staffInfo;

    private OnStaffItemClickListener clickListener;

    private OnStarContactItemLongClickListener onStarContactItemLongClickListener;
    private String fileRobotId;

    public StarContactItemViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        // The file transfer robot id is read once per holder, so a later config change affects
        // only holders created afterwards.
        fileRobotId = FeatureConfigManager.getInstance().getFileTransferRobotId();
    }

    public void setClickListener(OnStaffItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnStarContactItemLongClickListener(OnStarContactItemLongClickListener onStarContactItemLongClickListener) {
        this.onStarContactItemLongClickListener = onStarContactItemLongClickListener;
    }

    @Override
    public void update(StaffInfo staffInfo) {
        this.staffInfo = staffInfo;
        String portraitUrl = staffInfo.getPortraitUrl();
        if (TextUtils.isEmpty(staffInfo.getAlias())) {
            titleTextView.setText(staffInfo.getName());
        } else {
            titleTextView.setText(staffInfo.getAlias());
        }
        // The robot's user id always gets the local robot icon, whatever its URL. For everyone
        // else, an empty URL loads the portrait by user id and a set URL loads it by URL, both
        // with the default portrait as placeholder.
        if (TextUtils.isEmpty(portraitUrl)) {
            if (fileRobotId!=null&&fileRobotId.equals(staffInfo.getUserId())) {
                portraitImageView.setImageResource(R.drawable.common_file_robot);
            }else {
                RceGlideManager.getInstance()
                        .loadPortrait(staffInfo.getUserId(), portraitImageView, R.drawable.rce_default_portrait);
            }
        } else {
            if (fileRobotId!=null&&fileRobotId.equals(staffInfo.getUserId())) {
                portraitImageView.setImageResource(R.drawable.common_file_robot);
            }else {
                RceGlideManager.getInstance()
                        .loadPortrait(portraitUrl, portraitImageView, R.drawable.rce_default_portrait);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(clickListener != null){
            clickListener.onStaffItemClick(staffInfo.getUserId());
        }
    }


    @Override
    public boolean onLongClick(View v) {
        if (onStarContactItemLongClickListener != null) {
            onStarContactItemLongClickListener.onStarContactLongClick(staffInfo.getUserId());
        }
        // Returning true consumes the long press, so the row's click handler does not also fire.
        return true;
    }
}
