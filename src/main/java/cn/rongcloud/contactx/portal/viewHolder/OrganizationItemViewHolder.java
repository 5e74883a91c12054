/*
 * Binds a department row under a company with its display name and a divider. The divider is
 * hidden on the last child so the group ends without a trailing line. A tap passes the
 * department's id and name to the listener. Binding must use the two-argument update, since the
 * one-argument form throws.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.view.View;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.portal.ContactDepartItemInfo;

public class OrganizationItemViewHolder extends ContactBaseItemViewHolder<ContactDepartItemInfo> {

    private OnOrganizationItemClickListener onOrganizationItemClickListener;
    private View divider;
    private ContactDepartItemInfo info;

    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener onOrganizationItemClickListener) {
        this.onOrganizationItemClickListener = onOrganizationItemClickListener;
    }

    public OrganizationItemViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        divider = itemView.findViewById(R.id.rce_divider);
    }

    public void update(ContactDepartItemInfo info, boolean isLastChild) {
        this.info = info;
        titleTextView.setText(this.info.getDisplayName());
        // For example, isLastChild true hides the divider and false shows it.
        divider.setVisibility(isLastChild ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        if(onOrganizationItemClickListener != null){
            // Reads the info stored by the last update, so the tap reports the department the row
            // currently shows.
            onOrganizationItemClickListener.onDepartItemClick(info.getId(),info.getDisplayName());
        }
    }

    @Override
    public void update(ContactDepartItemInfo contactItemInfo) {
        throw new IllegalStateException("pls call the other one");
    }
}
