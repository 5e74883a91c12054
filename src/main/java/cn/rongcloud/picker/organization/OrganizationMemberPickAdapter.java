/*
 * Binds one organization level's rows, picking a staff layout for staff and a department layout
 * for everything else. Row taps go out through the listeners set on the adapter; sub-company rows
 * reuse the department holder, with its callbacks forwarded to the sub-company listeners. On each
 * bind the check box state comes from PickManager, and notifyItemChangedByItemId lets a
 * PickManager update redraw only the affected rows.
 */
package cn.rongcloud.picker.organization;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.organization.BaseOrganizationMemberAdapter;
import cn.rongcloud.contactx.organization.OnSubCompanyItemClickListener;
import cn.rongcloud.picker.OnCheckDepartItemListener;
import cn.rongcloud.picker.OnCheckStaffItemListener;
import cn.rongcloud.picker.OnCheckSubCompanyItemListener;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.picker.organization.viewHolder.CheckableDepartmentItemViewHolder;
import cn.rongcloud.picker.portal.CheckableStarContactItemViewHolder;
import cn.rongcloud.picker.viewHolder.CheckableItemViewHolder;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * Members of one organization node with check boxes: staff, departments and sub-companies.
 */
public class OrganizationMemberPickAdapter extends BaseOrganizationMemberAdapter {
    /**
     * Copied into each department holder when it is created, so changing it later affects only
     * holders created afterwards.
     */
    public boolean fromTeamManage;
    /**
     * Staff and department listeners are handed to holders at creation, so set them before rows
     * appear; the sub-company listeners are read at tap time.
     */
    private OnCheckStaffItemListener onCheckStaffItemListener;
    private OnCheckDepartItemListener onCheckDepartItemListener;
    private OnCheckSubCompanyItemListener onCheckSubCompanyItemListener;
    private OnOrganizationItemClickListener onOrganizationItemClickListener;
    private OnSubCompanyItemClickListener onSubCompanyItemClickListener;

    public OrganizationMemberPickAdapter(Activity activity, Fragment fragment) {
    }

    public void setOnCheckStaffItemListener(OnCheckStaffItemListener listener) {
        this.onCheckStaffItemListener = listener;
    }

    public void setOnCheckDepartItemListener(OnCheckDepartItemListener listener) {
        this.onCheckDepartItemListener = listener;
    }

    public void setOnCheckSubCompanyItemListener(OnCheckSubCompanyItemListener listener) {
        this.onCheckSubCompanyItemListener = listener;
    }

    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener listener) {
        this.onOrganizationItemClickListener = listener;
    }

    public void setOnSubCompanyItemClickListener(OnSubCompanyItemClickListener listener) {
        this.onSubCompanyItemClickListener = listener;
    }

    /**
     * Redraws the row bound to itemId; "" redraws every row.
     */
    public void notifyItemChangedByItemId(String itemId) {
        if (itemId == null || itemId.isEmpty()) {
            notifyDataSetChanged();
            return;
        }
        // Every row with a matching id redraws, so an organization id from checkOrganization
        // redraws only that organization's row.
        for (int i = 0; i < data.size(); i++) {
            if (itemId.equals(data.get(i).getId())) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType holds an OrganizationType value; only STAFF gets the staff layout, and any
        // other value, not just DEPARTMENT, gets the department layout.
        if (viewType == OrganizationType.STAFF.getValue()) {
            View view = inflater.inflate(R.layout.rce_contactx_contact_check_star_staff_item, parent, false);
            CheckableStarContactItemViewHolder holder = new CheckableStarContactItemViewHolder(view);
            holder.setCheckStaffListener(onCheckStaffItemListener);
            return holder;
        }
        View view = inflater.inflate(R.layout.rce_contactx_pick_depart_item, parent, false);
        CheckableDepartmentItemViewHolder holder = new CheckableDepartmentItemViewHolder(view);
        holder.fromTeamManage = fromTeamManage;
        if (viewType == OrganizationType.DEPARTMENT.getValue()) {
            holder.setOnCheckDepartItemListener(onCheckDepartItemListener);
            holder.setOnOrganizationItemClickListener(onOrganizationItemClickListener);
        } else {
            // Any row that is neither staff nor department is treated as a sub-company: its check
            // and open taps go to the sub-company listeners, or are dropped when those are unset.
            holder.setOnCheckDepartItemListener(new OnCheckDepartItemListener() {
                @Override
                public void onCheckDepart(String id, boolean isCheck, int position) {
                    if (onCheckSubCompanyItemListener != null) {
                        onCheckSubCompanyItemListener.onCheckSubCompany(id, isCheck, position);
                    }
                }
            });
            holder.setOnOrganizationItemClickListener(new OnOrganizationItemClickListener() {
                @Override
                public void onDepartItemClick(String id, String name) {
                    if (onSubCompanyItemClickListener != null) {
                        onSubCompanyItemClickListener.onSubCompanyItemClick(id, name);
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object info = getInfo(position);
        PickManager pickManager = PickManager.getInstance();
        if (holder instanceof CheckableStarContactItemViewHolder) {
            // Without loaded info, a blank StaffInfo carrying the row's id is bound, so the row
            // still gets a holder update.
            StaffInfo staffInfo = info != null ? (StaffInfo) info : new StaffInfo();
            if (info == null) {
                staffInfo.setId(data.get(position).getId());
            }
            ((CheckableStarContactItemViewHolder) holder).update(staffInfo, pickManager.getStaffCheckStatus(staffInfo.getUserId()));
        } else if (info != null) {
            // getOrganizationMemberCheckStatus queries the database, and this runs on the UI
            // thread on every bind.
            OrganizationMemberInfo org = (OrganizationMemberInfo) info;
            ((CheckableItemViewHolder<OrganizationMemberInfo>) holder).update(org, pickManager.getOrganizationMemberCheckStatus(org));
        }
    }
}
