/*
 * Builds the rows of the multi-select contact portal. Each view type is a layout resource id, so
 * onCreateViewHolder inflates that layout, wraps it in the matching holder and hands it whichever
 * listener the fragment set earlier. Listeners are copied into holders when they are created, so
 * the setters must run before the list first lays out; later calls don't reach holders already
 * made. onBindViewHolder then feeds each holder its value from the item list, reading star-staff
 * check states from the shared PickManager.
 */
package cn.rongcloud.picker.portal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.DividerItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.ItemWrapper;
import cn.rongcloud.contactx.portal.BaseContactAdapter;
import cn.rongcloud.contactx.portal.ContactDepartItemInfo;
import cn.rongcloud.contactx.portal.OnJoinTeamItemClickListener;
import cn.rongcloud.contactx.portal.OnMyFriendItemClickListener;
import cn.rongcloud.contactx.portal.OnMyGroupItemClickListener;
import cn.rongcloud.contactx.portal.OnMyTeamItemClickListener;
import cn.rongcloud.contactx.portal.OnOtherCompanyItemClickListener;
import cn.rongcloud.contactx.portal.viewHolder.CompanyCategoryItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.JoinTeamItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.MyFriendItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.MyGroupItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.OrganizationItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.OtherCompanyItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.StarContactCategoryItemViewHolder;
import cn.rongcloud.picker.OnCheckStaffItemListener;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

public class ContactMultiPickAdapter extends BaseContactAdapter {

    /**
     * Given to every checkable star-staff row to report check toggles.
     */
    private OnCheckStaffItemListener checkStaffListener;
    private OnOrganizationItemClickListener onOrganizationItemClickListener;
    private OnOtherCompanyItemClickListener onOtherCompanyItemClickListener;
    private OnMyFriendItemClickListener onMyFriendItemClickListener;
    private OnMyGroupItemClickListener onMyGroupItemClickListener;
    private OnJoinTeamItemClickListener onJoinTeamItemClickListener;
    private OnMyTeamItemClickListener onMyTeamItemClickListener;

    /**
     * Leaves the my-group row off; both constructors pass true as the base's second flag.
     */
    public ContactMultiPickAdapter(Fragment fragment) {
        super(fragment, true, false);
    }

    /**
     * ContactMultiPickFragment passes true here only for forward selection.
     */
    public ContactMultiPickAdapter(Fragment fragment, boolean isShowMyGroupItem) {
        super(fragment, true, isShowMyGroupItem);
    }

    public void setCheckStaffListener(OnCheckStaffItemListener checkStaffListener) {
        this.checkStaffListener = checkStaffListener;
    }

    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener onOrganizationItemClickListener) {
        this.onOrganizationItemClickListener = onOrganizationItemClickListener;
    }

    public void setOnOtherCompanyItemClickListener(OnOtherCompanyItemClickListener onOtherCompanyItemClickListener) {
        this.onOtherCompanyItemClickListener = onOtherCompanyItemClickListener;
    }

    public void setOnMyFriendItemClickListener(OnMyFriendItemClickListener onMyFriendItemClickListener) {
        this.onMyFriendItemClickListener = onMyFriendItemClickListener;
    }

    public void setOnMyGroupItemClickListener(OnMyGroupItemClickListener onMyGroupItemClickListener) {
        this.onMyGroupItemClickListener = onMyGroupItemClickListener;
    }

    public void setOnMyTeamItemClickListener(OnMyTeamItemClickListener onMyTeamItemClickListener) {
        this.onMyTeamItemClickListener = onMyTeamItemClickListener;
    }

    public void setOnJoinTeamItemClickListener(OnJoinTeamItemClickListener onJoinTeamItemClickListener) {
        this.onJoinTeamItemClickListener = onJoinTeamItemClickListener;
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseItemViewHolder holder;
        // viewType equals the row's layout id, so one constant picks both the layout to inflate
        // and the holder class to build.
        if (viewType == R.layout.rce_contactx_contact_company_category_item) {
            View view = inflater.inflate(R.layout.rce_contactx_contact_company_category_item, parent, false);
            holder = new CompanyCategoryItemViewHolder(view, false);
        } else if (viewType == R.layout.rce_contactx_contact_depart_item) {
            View view = inflater.inflate(R.layout.rce_contactx_contact_depart_item, parent, false);
            holder = new OrganizationItemViewHolder(view);
            ((OrganizationItemViewHolder) holder).setOnOrganizationItemClickListener(onOrganizationItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_other_company) {
            View view = inflater.inflate(R.layout.rce_contactx_contact_other_company, parent, false);
            holder = new OtherCompanyItemViewHolder(view);
            ((OtherCompanyItemViewHolder) holder).setOnOtherCompanyItemClickListener(onOtherCompanyItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_my_friend) {
            View view = inflater.inflate(R.layout.rce_contactx_contact_my_friend, parent, false);
            holder = new MyFriendItemViewHolder(view);
            ((MyFriendItemViewHolder) holder).setOnMyFriendItemClickListener(onMyFriendItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_my_group) {
            View view = inflater.inflate(R.layout.rce_contactx_contact_my_group, parent, false);
            // The group row gets two listeners, for groups and for teams; outside forward
            // selection the fragment sets neither, so both stay null.
            holder = new MyGroupItemViewHolder(view);
            ((MyGroupItemViewHolder) holder).setOnMyGroupItemClickListener(onMyGroupItemClickListener);
            ((MyGroupItemViewHolder) holder).setOnMyTeamItemClickListener(onMyTeamItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_star_contact_category_item) {
            View view = inflater.inflate(R.layout.rce_contactx_contact_star_contact_category_item, parent, false);
            holder = new StarContactCategoryItemViewHolder(view, false);
        } else if (viewType == R.layout.rce_contactx_contact_check_star_staff_item) {
            View view = inflater.inflate(R.layout.rce_contactx_contact_check_star_staff_item, parent, false);
            // The only checkable row type; check toggles go to checkStaffListener.
            holder = new CheckableStarContactItemViewHolder(view);
            ((CheckableStarContactItemViewHolder) holder).setCheckStaffListener(checkStaffListener);
        } else if (viewType == R.layout.rce_item_divider_20) {
            View view = inflater.inflate(R.layout.rce_item_divider_20, parent, false);
            holder = new DividerItemViewHolder(view);
        } else if (viewType == R.layout.rce_contactx_contact_join_team) {
            View view = inflater.inflate(R.layout.rce_contactx_contact_join_team, parent, false);
            holder = new JoinTeamItemViewHolder(view);
            ((JoinTeamItemViewHolder) holder).setOnJoinTeamItemClickListener(onJoinTeamItemClickListener);
        } else {
            // A layout id not listed above fails at once; a new row type needs a branch here, and
            // one in onBindViewHolder if it needs a special update.
            throw new IllegalStateException("unknown view type");
        }
        // With the watermark flag on, every row except the divider gets the transparent hover
        // selector as its background; dividers keep their own.
        if (isShowWaterMark && !(holder instanceof DividerItemViewHolder)) {
            holder.itemView.setBackground(context.getResources()
                    .getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        // items comes from the base class; each cast below requires the wrapper's value to match
        // the holder's row type.
        ItemWrapper item = items.get(position);
        // Company rows are always updated with true. Departments: for rows depart, depart, divider
        // at positions 3, 4, 5, position 3 is followed by the same view type and gets false, while
        // 4 is followed by a divider and gets true, as does a department in the last position.
        if (holder instanceof CompanyCategoryItemViewHolder) {
            ((CompanyCategoryItemViewHolder) holder).update((CompanyInfo) item.getItemValue(), true);
        } else if (holder instanceof CheckableStarContactItemViewHolder) {
            // Check state is read from the PickManager singleton on each bind, so after
            // notifyDataSetChanged every visible star row shows its current state.
            StaffInfo staffInfo = (StaffInfo) item.getItemValue();
            ((CheckableStarContactItemViewHolder) holder).update(staffInfo, PickManager.getInstance().getStaffCheckStatus(staffInfo.getUserId()));
        } else if (holder instanceof OrganizationItemViewHolder) {
            // the last department item of a run is bound differently from the ones followed by another department
            if (position + 1 < getItemCount() && getItemViewType(position) == getItemViewType(position + 1)) {
                ((OrganizationItemViewHolder) holder).update((ContactDepartItemInfo) item.getItemValue(), false);
            } else {
                ((OrganizationItemViewHolder) holder).update((ContactDepartItemInfo) item.getItemValue(), true);
            }
        } else {
            // Dividers and the other-company, friend, group and join-team rows take the raw
            // wrapper value through the base update.
            holder.update(item.getItemValue());
        }
    }
}
