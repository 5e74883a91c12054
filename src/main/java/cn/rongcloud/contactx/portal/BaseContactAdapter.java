/*
 * Keeps the portal's rows as ItemWrapper entries in items and rebuilds them in two async steps
 * that can finish in either order. loadTeam finds the current team and its direct departments and
 * rebuilds every row through showRows. The star callback replaces only the tail. Separate
 * department and star lists, with their fold flags, let subclasses fold those sections by adding
 * their lists to items or taking them out.
 */
package cn.rongcloud.contactx.portal;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.ItemWrapper;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.StaffInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the contact portal, read from the synced database: the user's current team with its
 * departments, the other-teams and join-team entries, friends, groups and the star contacts.
 * Each row's view type is its layout id.
 */
public abstract class BaseContactAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {
    protected Context context;
    protected boolean enablePick;
    protected boolean isShowWaterMark;
    /**
     * All shown rows in display order; getItemViewType and getItemCount read only this list.
     */
    protected List<ItemWrapper> items = new ArrayList<>();
    /**
     * Department rows of the current team, filled by showRows even when folded and so left out of
     * items.
     */
    protected List<ItemWrapper> contactDepartItemInfos = new ArrayList<>();
    /** The user's starred staff (UserTask.getStarContacts), rows of the list's tail. */
    protected List<ItemWrapper> starContacts = new ArrayList<>();
    /** Fold state of the department and star rows (ContactAdapter folds them); a reload keeps it. */
    protected boolean organizationExpanded = true;
    protected boolean starContactExpanded = true;
    /**
     * Adds the my-groups row after the friends row.
     */
    private final boolean showMyGroup;
    /** Shows the join/create team row. */
    private final boolean isShowMyTeam;

    /**
     * Builds the adapter without the join-team row.
     */
    public BaseContactAdapter(Fragment fragment, boolean enablePick, boolean showMyGroup) {
        this(fragment, enablePick, showMyGroup, false);
    }

    public BaseContactAdapter(Fragment fragment, boolean enablePick, boolean showMyGroup, boolean isShowMyTeam) {
        this.context = fragment.getContext();
        this.enablePick = enablePick;
        this.showMyGroup = showMyGroup;
        this.isShowMyTeam = isShowMyTeam;
        // Read once here, so a change to the feature config affects only adapters built
        // afterwards.
        this.isShowWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    /**
     * Reads the rows again: the team of the user's staff info from the database at once, and the
     * starred staff from the server as they arrive (kept as they were when that fails).
     */
    public void loadData() {
        // The star callback adds its rows only if team rows already exist, and showRows appends
        // the current starContacts itself, so the tail appears once whichever answer comes first.
        loadTeam();
        UserTask.getInstance().getStarContacts(new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> stars) {
                // Takes out the previous star rows, the same wrapper objects that were added,
                // before replacing them, so a reload never doubles the tail.
                items.removeAll(starContacts);
                starContacts.clear();
                for (StaffInfo star : stars) {
                    // In pick mode the star row uses the checkable layout, which is also the row's
                    // view type.
                    starContacts.add(new ItemWrapper(enablePick ? R.layout.rce_contactx_contact_check_star_staff_item
                            : R.layout.rce_contactx_contact_star_staff_item, star));
                }
                // the star rows are the list's tail, once the team's rows are shown
                if (starContactExpanded && !items.isEmpty()) {
                    items.addAll(starContacts);
                }
                notifyDataSetChanged();
            }
        });
    }

    private void loadTeam() {
        final StaffInfo myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
        CompanyTask.getInstance().getStaffCompanyInfos(myStaffInfo.getUserId(), new SimpleResultCallback<List<CompanyInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<CompanyInfo> companies) {
                CompanyInfo current = null;
                if (companies != null) {
                    for (CompanyInfo companyInfo : companies) {
                        // The first team is the fallback, and a team whose id equals the user's
                        // company id replaces it. For teams A, B, C with company id B the result
                        // is B; with no match it stays A.
                        if (current == null || companyInfo.getId().equals(myStaffInfo.getCompanyId())) {
                            current = companyInfo;
                        }
                    }
                }
                // With no team the list is still rebuilt, without a team header or departments, so
                // the fixed entries and stars show.
                if (current == null) {
                    showRows(null, new ArrayList<OrganizationMemberInfo>());
                    return;
                }
                final CompanyInfo company = current;
                // Asks for the direct members only; showRows keeps just the departments among
                // them.
                OrganizationTask.getInstance().getDirectOrganizationMembers(company.getId(), new SimpleResultCallback<List<OrganizationMemberInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<OrganizationMemberInfo> members) {
                        showRows(company, members);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds items from scratch: team header and departments when there is a team, then divider,
     * other-teams, optional join-team, friends, optional groups, divider, star header and star
     * rows.
     */
    private void showRows(CompanyInfo company, List<OrganizationMemberInfo> members) {
        items.clear();
        contactDepartItemInfos.clear();
        if (company != null) {
            items.add(new ItemWrapper(R.layout.rce_contactx_contact_company_category_item, company));
            for (OrganizationMemberInfo member : members) {
                if (member.getType() == OrganizationType.DEPARTMENT) {
                    contactDepartItemInfos.add(new ItemWrapper(R.layout.rce_contactx_contact_depart_item,
                            new ContactDepartItemInfo(member.getId(), member.getName())));
                }
            }
            // When folded, the departments stay in contactDepartItemInfos but out of items, so
            // unfolding can add them back without another lookup.
            if (organizationExpanded) {
                items.addAll(contactDepartItemInfos);
            }
        }
        items.add(new ItemWrapper(R.layout.rce_item_divider_20, null));
        items.add(new ItemWrapper(R.layout.rce_contactx_contact_other_company, context.getString(R.string.rce_contact_other_company)));
        if (isShowMyTeam) {
            items.add(new ItemWrapper(R.layout.rce_contactx_contact_join_team, context.getString(R.string.rce_contact_join_team)));
        }
        items.add(new ItemWrapper(R.layout.rce_contactx_contact_my_friend, null));
        if (showMyGroup) {
            items.add(new ItemWrapper(R.layout.rce_contactx_contact_my_group, null));
        }
        items.add(new ItemWrapper(R.layout.rce_item_divider_20, null));
        items.add(new ItemWrapper(R.layout.rce_contactx_contact_star_contact_category_item, context.getString(R.string.rce_contact_star_contacts)));
        // starContacts holds whatever the last star answer left, which may come from before this
        // reload.
        if (starContactExpanded) {
            items.addAll(starContacts);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the wrapper's layout id.
        return items.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
