/*
 * Creates and binds the rows of an organization's member list on top of the data and lookups of
 * BaseOrganizationMemberAdapter. Staff rows get the star-staff layout and report taps to the staff
 * listener. Every other view type gets the department layout and reports to the organization
 * listener. Rows whose details are not loaded yet still bind, using only the id held in data.
 */
package cn.rongcloud.contactx.organization;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.contactx.portal.ContactDepartItemInfo;
import cn.rongcloud.contactx.portal.viewHolder.OrganizationItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.StarContactItemViewHolder;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * Staff rows open the member; department and company rows go one level down.
 */
public class OrganizationMemberAdapter extends BaseOrganizationMemberAdapter {
    private final OnOrganizationItemClickListener onOrganizationItemClickListener;
    private final OnStaffItemClickListener onStaffItemClickListener;

    public OrganizationMemberAdapter(OnOrganizationItemClickListener organizationListener, OnStaffItemClickListener staffListener) {
        this.onOrganizationItemClickListener = organizationListener;
        this.onStaffItemClickListener = staffListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only the staff type has its own layout; departments, companies and any other type all
        // fall through to the department row.
        if (viewType == OrganizationType.STAFF.getValue()) {
            View view = inflater.inflate(R.layout.rce_contactx_contact_star_staff_item, parent, false);
            StarContactItemViewHolder holder = new StarContactItemViewHolder(view);
            holder.setClickListener(onStaffItemClickListener);
            return holder;
        }
        View view = inflater.inflate(R.layout.rce_contactx_contact_depart_item, parent, false);
        OrganizationItemViewHolder holder = new OrganizationItemViewHolder(view);
        holder.setOnOrganizationItemClickListener(onOrganizationItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object info = getInfo(position);
        if (holder instanceof StarContactItemViewHolder) {
            // When getInfo has nothing for this position yet, an empty StaffInfo carrying only the
            // id from data is bound, so the row still has the member's id.
            StaffInfo staffInfo = info != null ? (StaffInfo) info : new StaffInfo();
            if (info == null) {
                staffInfo.setId(data.get(position).getId());
            }
            ((StarContactItemViewHolder) holder).update(staffInfo);
        } else {
            OrganizationMemberInfo org = (OrganizationMemberInfo) info;
            // An organization that is not loaded yet shows an empty name instead of failing on
            // null.
            String name = org != null ? org.getName() : "";
            // The row counts as last when it ends the list or the next row is staff. With rows
            // [depart, depart, staff], position 1 is last and position 0 is not; the holder
            // receives this flag.
            boolean last = position + 1 >= getItemCount() || getItemViewType(position + 1) == OrganizationType.STAFF.getValue();
            ((OrganizationItemViewHolder) holder).update(new ContactDepartItemInfo(data.get(position).getId(), name), last);
        }
    }
}
