/*
 * Builds and maintains the contact portal list: each row's view type is the layout resource it
 * inflates, and onCreateViewHolder picks the holder class for that layout and hands it the
 * listener stored at that moment. The row list items, the organization and star-contact source
 * lists and the expanded flags are inherited state. expandCompany and expandStarContact splice
 * rows into or out of items and send matching change notices. onBindViewHolder then reads the same
 * flags, so each category header shows its current expanded state. Listener setters must run
 * before rows are created.
 */
package cn.rongcloud.contactx.portal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnCompanyCategoryItemClickListener;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.contactx.common.OnStaffItemLongClickListener;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.DividerItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.ItemWrapper;
import cn.rongcloud.contactx.portal.viewHolder.CompanyCategoryItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.JoinTeamItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.MyFriendItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.MyGroupItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.OrganizationItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.OtherCompanyItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.StarContactCategoryItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.StarContactItemViewHolder;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

import java.util.Iterator;

public class ContactAdapter extends BaseContactAdapter {

    /**
     * Each listener is copied into a view holder only when that holder is created, and stays null
     * until its setter is called.
     */
    private OnCompanyCategoryItemClickListener onCompanyCategoryItemClickListener;
    private OnOrganizationItemClickListener onOrganizationItemClickListener;
    private OnOtherCompanyItemClickListener onOtherCompanyItemClickListener;
    private OnMyFriendItemClickListener onMyFriendItemClickListener;
    private OnMyGroupItemClickListener onMyGroupItemClickListener;
    private OnMyTeamItemClickListener onMyTeamItemClickListener;
    private OnStarContactCategoryItemClickListener onStarContactCategoryItemClickListener;

    /**
     * The staff click listener is given to star contact rows as their tap handler.
     */
    private OnStaffItemClickListener onStaffItemClickListener;
    private OnStaffItemLongClickListener onStaffItemLongClickListener;
    private OnJoinTeamItemClickListener onJoinTeamItemClickListener;
    private OnStarContactItemLongClickListener onStarContactItemLongClickListener;

    public ContactAdapter(Fragment fragment, boolean showMyGroup) {
        super(fragment, false, showMyGroup);
    }

    /**
     * ContactFragment uses this form with isShowMyTeam set to true.
     */
    public ContactAdapter(Fragment fragment, boolean showMyGroup, boolean isShowMyTeam) {
        super(fragment, false, showMyGroup, isShowMyTeam);
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The view type doubles as the layout id, so each branch inflates viewType directly and
        // only chooses the holder class and its listeners.
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        BaseItemViewHolder viewHolder;
        if (viewType == R.layout.rce_contactx_contact_company_category_item) {
            View view = inflater.inflate(viewType, viewGroup, false);
            // The company header is built with its manage action shown, and the company listener
            // is attached.
            viewHolder = new CompanyCategoryItemViewHolder(view, true);
            CompanyCategoryItemViewHolder companyCategoryItemViewHolder = (CompanyCategoryItemViewHolder) viewHolder;
            companyCategoryItemViewHolder.setShowManage(true);
            companyCategoryItemViewHolder.setOnCompanyCategoryItemClickListener(onCompanyCategoryItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_depart_item) {
            View view = inflater.inflate(viewType, viewGroup, false);
            viewHolder = new OrganizationItemViewHolder(view);
            ((OrganizationItemViewHolder) viewHolder)
                    .setOnOrganizationItemClickListener(onOrganizationItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_other_company) {
            View view = inflater.inflate(viewType, viewGroup, false);
            viewHolder = new OtherCompanyItemViewHolder(view);
            ((OtherCompanyItemViewHolder) viewHolder)
                    .setOnOtherCompanyItemClickListener(onOtherCompanyItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_my_friend) {
            View view = inflater.inflate(viewType, viewGroup, false);
            viewHolder = new MyFriendItemViewHolder(view);
            ((MyFriendItemViewHolder) viewHolder)
                    .setOnMyFriendItemClickListener(onMyFriendItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_my_group) {
            View view = inflater.inflate(viewType, viewGroup, false);
            viewHolder = new MyGroupItemViewHolder(view);
            // One my-group row serves both the group entry and the team entry, so it gets both
            // listeners.
            MyGroupItemViewHolder myGroupItemViewHolder = (MyGroupItemViewHolder) viewHolder;
            myGroupItemViewHolder.setOnMyGroupItemClickListener(onMyGroupItemClickListener);
            myGroupItemViewHolder.setOnMyTeamItemClickListener(onMyTeamItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_star_contact_category_item) {
            View view = inflater.inflate(viewType, viewGroup, false);
            viewHolder = new StarContactCategoryItemViewHolder(view, true);
            ((StarContactCategoryItemViewHolder) viewHolder)
                    .setOnStarContactCategoryItemClickListener(onStarContactCategoryItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_star_staff_item) {
            View view = inflater.inflate(viewType, viewGroup, false);
            // A star contact row takes the plain staff click listener for taps and the
            // star-specific listener for long presses.
            viewHolder = new StarContactItemViewHolder(view);
            ((StarContactItemViewHolder) viewHolder).setClickListener(onStaffItemClickListener);
            ((StarContactItemViewHolder) viewHolder)
                    .setOnStarContactItemLongClickListener(onStarContactItemLongClickListener);

        } else if (viewType == R.layout.rce_item_divider_20) {
            View view = inflater.inflate(viewType, viewGroup, false);
            viewHolder = new DividerItemViewHolder(view);
        } else if (viewType == R.layout.rce_contactx_contact_join_team) {
            View view = inflater.inflate(viewType, viewGroup, false);
            viewHolder = new JoinTeamItemViewHolder(view);
            ((JoinTeamItemViewHolder) viewHolder)
                    .setOnJoinTeamItemClickListener(onJoinTeamItemClickListener);
        } else {
            // A layout id not handled above means items holds a row kind this adapter cannot draw,
            // so it fails at once.
            throw new IllegalStateException("unknown view type");
        }
        // With the watermark on, every row except dividers gets the transparent hover selector as
        // its background, so the watermark behind stays visible.
        if (isShowWaterMark && !(viewHolder instanceof DividerItemViewHolder)) {
            viewHolder.itemView.setBackground(
                    ContextCompat.getDrawable(
                            context, R.drawable.rce_selector_item_hover_transparent));
        }
        return viewHolder;
    }


    /**
     * expand/fold company item
     *
     * @param toExpand expand if true, fold if false
     */
    public void expandCompany(boolean toExpand) {
        // In pick mode the folding state is frozen, so both expand methods return at once.
        if (enablePick) {
            return;
        }
        // The call is skipped when the state already matches or there are no organization rows, so
        // repeated calls never duplicate or over-remove rows.
        if (organizationExpanded == toExpand || contactDepartItemInfos.isEmpty()) {
            return;
        }
        organizationExpanded = toExpand;
        if (toExpand) {
            for (int i = 0; i < contactDepartItemInfos.size(); i++) {
                // Organization rows go right after row 0, the company header. For example, with 3
                // of them they land at positions 1, 2 and 3, pushing later rows down.
                items.add(i + 1, contactDepartItemInfos.get(i));
            }
            // Row 0 is rebound so the header picks up the new organizationExpanded value in
            // onBindViewHolder.
            notifyItemChanged(0);
            notifyItemRangeInserted(1, contactDepartItemInfos.size());
        } else {
            // Folding removes every row whose value is a ContactDepartItemInfo. The range notice
            // below assumes those rows sat at 1 through n, as expanding placed them.
            Iterator<ItemWrapper> iterator = items.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next().getItemValue();
                if (item instanceof ContactDepartItemInfo) {
                    iterator.remove();
                }
            }
            notifyItemChanged(0);
            notifyItemRangeRemoved(1, contactDepartItemInfos.size());
        }
    }

    /**
     * expand/fold favorite item
     *
     * @param toExpand expand if true, fold if false
     */
    public void expandStarContact(boolean toExpand) {
        if (enablePick) {
            return;
        }
        if (starContactExpanded == toExpand || starContacts.isEmpty()) {
            return;
        }
        starContactExpanded = toExpand;
        if (toExpand) {
            // Star rows are appended at the tail. For example, with 10 rows and 4 stars they
            // occupy positions 10 to 13, and row 9, the last row before them, is rebound.
            int positionStart = items.size();
            items.addAll(starContacts);
            notifyItemChanged(positionStart - 1);
            notifyItemRangeInserted(positionStart, starContacts.size());
        } else {
            // This requires the star rows to be the last rows in items. For example, with 14 rows
            // and 4 stars, rows 10 to 13 are cleared, leaving size 10, so row 9 is rebound and 4
            // rows are reported removed from position 10.
            items.subList(items.size() - starContacts.size(), items.size()).clear();
            notifyItemChanged(items.size() - 1);
            notifyItemRangeRemoved(items.size(), starContacts.size());
        }
    }

    /**
     * remove starContact item
     *
     * @param userId user id
     */
    public void removeStarContact(String userId) {
        // The scan matches by user id on any StaffInfo row and keeps a running position, so the
        // removal notice names the exact row index.
        Iterator<ItemWrapper> iterator = items.iterator();
        int position = 0;
        while (iterator.hasNext()) {
            ItemWrapper item = iterator.next();
            if (item.getItemValue() instanceof StaffInfo &&
                    ((StaffInfo) item.getItemValue()).getUserId().equals(userId)) {
                iterator.remove();
                // The same wrapper is also dropped from starContacts, so a later fold or unfold
                // uses the right count.
                starContacts.remove(item);
                notifyItemRemoved(position);
                return;
            }
            position++;
        }
        // No row holds it while the star rows are folded: it leaves the folded stars.
        for (ItemWrapper star : starContacts) {
            if (((StaffInfo) star.getItemValue()).getUserId().equals(userId)) {
                starContacts.remove(star);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder viewHolder, int position) {
        // Headers and organization rows need extra state besides the row value. Every other holder
        // is bound from the value alone.
        ItemWrapper item = items.get(position);
        if (viewHolder instanceof CompanyCategoryItemViewHolder) {
            ((CompanyCategoryItemViewHolder) viewHolder)
                    .update((CompanyInfo) item.getItemValue(), organizationExpanded);
        } else if (viewHolder instanceof StarContactCategoryItemViewHolder) {
            // The third argument tells the star header whether there is anything to expand.
            if (starContacts.size() > 0) {
                ((StarContactCategoryItemViewHolder) viewHolder)
                        .update((String) item.getItemValue(), starContactExpanded, true);
            } else {
                ((StarContactCategoryItemViewHolder) viewHolder)
                        .update((String) item.getItemValue(), starContactExpanded, false);
            }
        } else if (viewHolder instanceof OrganizationItemViewHolder) {
            // true marks the last organization item in a run
            if (position >= getItemCount() || getItemViewType(position) != getItemViewType(position + 1)) {
                ((OrganizationItemViewHolder) viewHolder)
                        .update((ContactDepartItemInfo) item.getItemValue(), true);
            } else {
                ((OrganizationItemViewHolder) viewHolder)
                        .update((ContactDepartItemInfo) item.getItemValue(), false);
            }
        } else {
            viewHolder.update(item.getItemValue());
        }
    }

    /**
     * As with every setter here, the value reaches only holders created afterwards, not rows
     * already on screen.
     */
    public void setOnCompanyCategoryItemClickListener(
            OnCompanyCategoryItemClickListener onCompanyCategoryItemClickListener) {
        this.onCompanyCategoryItemClickListener = onCompanyCategoryItemClickListener;
    }

    public void setOnOrganizationItemClickListener(
            OnOrganizationItemClickListener onOrganizationItemClickListener) {
        this.onOrganizationItemClickListener = onOrganizationItemClickListener;
    }

    public void setOnOtherCompanyItemClickListener(
            OnOtherCompanyItemClickListener onOtherCompanyItemClickListener) {
        this.onOtherCompanyItemClickListener = onOtherCompanyItemClickListener;
    }

    public void setOnMyFriendItemClickListener(
            OnMyFriendItemClickListener onMyFriendItemClickListener) {
        this.onMyFriendItemClickListener = onMyFriendItemClickListener;
    }

    public void setOnMyGroupItemClickListener(
            OnMyGroupItemClickListener onMyGroupItemClickListener) {
        this.onMyGroupItemClickListener = onMyGroupItemClickListener;
    }

    public void setOnMyTeamItemClickListener(
            OnMyTeamItemClickListener onMyTeamItemClickListener) {
        this.onMyTeamItemClickListener = onMyTeamItemClickListener;
    }


    public void setOnStaffItemClickListener(
            OnStaffItemClickListener onStaffItemClickListener) {
        this.onStaffItemClickListener = onStaffItemClickListener;
    }

    public void setOnStaffItemLongClickListener(OnStaffItemLongClickListener onStaffItemLongClickListener) {
        this.onStaffItemLongClickListener = onStaffItemLongClickListener;
    }

    public void setOnStarContactCategoryItemClickListener(OnStarContactCategoryItemClickListener onStarContactCategoryItemClickListener) {
        this.onStarContactCategoryItemClickListener = onStarContactCategoryItemClickListener;
    }

    public void setOnStarContactItemLongClickListener(OnStarContactItemLongClickListener onStarContactItemLongClickListener) {
        this.onStarContactItemLongClickListener = onStarContactItemLongClickListener;
    }

    public void setOnJoinTeamItemClickListener(OnJoinTeamItemClickListener onJoinTeamItemClickListener) {
        this.onJoinTeamItemClickListener = onJoinTeamItemClickListener;
    }
}
