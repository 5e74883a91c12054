/*
 * Binds one department row of the organization picker: its portrait, its name and a singular or
 * plural member count. Taps on the row go to the department check listener, and taps on the
 * next-level label go to the navigation listener. The superclass sets checkStatus in update, and
 * isToCheck reads it to decide both the checked value a row tap reports and whether the next-level
 * label is active.
 */
package cn.rongcloud.picker.organization.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.picker.OnCheckDepartItemListener;
import cn.rongcloud.picker.organization.CheckStatus;
import cn.rongcloud.picker.viewHolder.CheckableItemViewHolder;
import cn.rongcloud.rce.lib.glide.RceGlideManager;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;

public class CheckableDepartmentItemViewHolder extends CheckableItemViewHolder<OrganizationMemberInfo> implements View.OnClickListener {

    private ImageView portrait;
    private TextView name, desc;
    private TextView nextLevel;
    private OnCheckDepartItemListener onCheckDepartItemListener;
    private OnOrganizationItemClickListener onOrganizationItemClickListener;
    /**
     * Row bound last. Before the first update it is null, so both click paths do nothing and
     * getBindItemId returns "".
     */
    private OrganizationMemberInfo organizationMemberInfo;
    /**
     * Set by the adapter. When true, every row that is not DISABLED counts as "to check",
     * including rows already CHECKED.
     */
    public boolean fromTeamManage = false;
    public CheckableDepartmentItemViewHolder(View itemView) {
        super(itemView);
        portrait = itemView.findViewById(R.id.depart_portrait);
        name = itemView.findViewById(R.id.depart_name);
        desc = itemView.findViewById(R.id.depart_desc);
        // The whole row container takes taps for checking. The next-level label's listener is set
        // again on each bind instead.
        itemView.findViewById(R.id.container).setOnClickListener(this);
        nextLevel = itemView.findViewById(R.id.nextLevelTextView);
    }

    public void setOnCheckDepartItemListener(OnCheckDepartItemListener onCheckDepartItemListener) {
        this.onCheckDepartItemListener = onCheckDepartItemListener;
    }

    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener onOrganizationItemClickListener) {
        this.onOrganizationItemClickListener = onOrganizationItemClickListener;
    }

    @Override
    public void update(OrganizationMemberInfo organizationMemberInfo, CheckStatus status) {
        super.update(organizationMemberInfo, status);
        this.organizationMemberInfo = organizationMemberInfo;
        RceGlideManager.getInstance()
                .loadPortrait(organizationMemberInfo.getPortraitUrl(), portrait, R.drawable.rce_ic_tab_team);
        name.setText(organizationMemberInfo.getName());

        // Counts of 0 or 1 use the singular string. For example, 1 gives rce_member_count and 5
        // gives rce_member_count_plural.
        if (organizationMemberInfo.getMemberCount() == 0 || organizationMemberInfo.getMemberCount() == 1) {
            desc.setText(String.format(itemView.getContext().getString(R.string.rce_member_count), organizationMemberInfo.getMemberCount()));
        } else {
            desc.setText(String.format(itemView.getContext().getString(R.string.rce_member_count_plural), organizationMemberInfo.getMemberCount()));
        }
        // The label is clickable and primary-coloured only while a tap would check the row.
        // Outside team-manage mode, a CHECKED department therefore cannot be entered, and its
        // label is grey with no listener.
        if (isToCheck()) {
            nextLevel.setOnClickListener(this);
            nextLevel.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_primary));
        } else {
            nextLevel.setOnClickListener(null);
            nextLevel.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_gray_text));
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nextLevelTextView) {
            // 可进入下一层级时触发
            if (onOrganizationItemClickListener != null && organizationMemberInfo != null) {
                onOrganizationItemClickListener.onDepartItemClick(organizationMemberInfo.getId(), organizationMemberInfo.getName());
            }
        } else if (v.getId() == R.id.container) {
            if (onCheckDepartItemListener != null && organizationMemberInfo != null) {
                // isToCheck is passed as the new checked value: an unchecked row reports true and,
                // outside team-manage mode, a checked row reports false.
                onCheckDepartItemListener.onCheckDepart(organizationMemberInfo.getId(), isToCheck(),getAdapterPosition());
            }
        }

    }

    @Override
    public String getBindItemId() {
        return organizationMemberInfo != null ? organizationMemberInfo.getId() : "";
    }

    @Override
    protected boolean isToCheck() {
        if (fromTeamManage) {
            return checkStatus != CheckStatus.DISABLED;
        }
        return checkStatus != CheckStatus.CHECKED;
    }
}
