/*
 * Lists the given teams as headers and folds each team's direct departments in and out below it.
 * setData resets the rows and the set of unfolded teams. expandCompany removes department rows at
 * once when folding, and inserts them when the async member lookup answers when unfolding. The
 * expanded set decides both the header's fold state at bind time and whether a late answer is
 * still wanted.
 */
package cn.rongcloud.contactx.portal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnCompanyCategoryItemClickListener;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.ItemWrapper;
import cn.rongcloud.contactx.portal.viewHolder.CompanyCategoryItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.OrganizationItemViewHolder;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Teams other than the user's current one; a team header unfolds its departments.
 */
public class OtherCompanyAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {
    private final List<ItemWrapper> items = new ArrayList<>();
    /**
     * Ids of teams marked unfolded. An id is added before its departments arrive, so it can be in
     * the set while no rows show yet.
     */
    private final Set<String> expanded = new HashSet<>();
    private OnOrganizationItemClickListener onOrganizationItemClickListener;
    private OnCompanyCategoryItemClickListener onCompanyCategoryItemClickListener;

    public OtherCompanyAdapter(Fragment fragment, boolean enablePick) {
    }

    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener listener) {
        this.onOrganizationItemClickListener = listener;
    }

    public void setOnCompanyCategoryItemClickListener(OnCompanyCategoryItemClickListener listener) {
        this.onCompanyCategoryItemClickListener = listener;
    }

    public void setData(List<CompanyInfo> companies) {
        items.clear();
        // Clears fold state too, so every team starts folded after new data.
        expanded.clear();
        for (CompanyInfo companyInfo : companies) {
            items.add(new ItemWrapper(R.layout.rce_contactx_contact_company_category_item, companyInfo));
        }
        notifyDataSetChanged();
    }

    public void expandCompany(final String companyId, boolean expand) {
        final int position = indexOf(companyId);
        // Does nothing for an unknown team or one already in the requested state, so a second
        // unfold while the lookup is pending is ignored.
        if (position < 0 || expanded.contains(companyId) == expand) {
            return;
        }
        if (!expand) {
            expanded.remove(companyId);
            int count = 0;
            // A team's departments are the run of ContactDepartItemInfo rows right after its
            // header, ending at the next header or the list's end. With the header at 2 and
            // departments at 3 and 4, both go, count is 2, and the range removed starts at 3.
            while (position + 1 < items.size() && items.get(position + 1).getItemValue() instanceof ContactDepartItemInfo) {
                items.remove(position + 1);
                count++;
            }
            // The header binds again to show its folded state.
            notifyItemChanged(position);
            notifyItemRangeRemoved(position + 1, count);
            return;
        }
        // Marked before the lookup, so a fold that comes first removes the mark and the late
        // answer is dropped.
        expanded.add(companyId);
        OrganizationTask.getInstance().getDirectOrganizationMembers(companyId, new SimpleResultCallback<List<OrganizationMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<OrganizationMemberInfo> members) {
                // The position is looked up again, because setData or other folds may have moved
                // the header while the lookup ran.
                int at = indexOf(companyId);
                // The answer is dropped if the team is gone or was folded in the meantime.
                if (at < 0 || !expanded.contains(companyId)) {
                    return;
                }
                List<ItemWrapper> departs = new ArrayList<>();
                for (OrganizationMemberInfo member : members) {
                    if (member.getType() == OrganizationType.DEPARTMENT) {
                        departs.add(new ItemWrapper(R.layout.rce_contactx_contact_depart_item,
                                new ContactDepartItemInfo(member.getId(), member.getName())));
                    }
                }
                // Inserted right below the header; an answer without departments inserts nothing
                // but still binds the header again.
                items.addAll(at + 1, departs);
                notifyItemChanged(at);
                notifyItemRangeInserted(at + 1, departs.size());
            }
        });
    }

    private int indexOf(String companyId) {
        for (int i = 0; i < items.size(); i++) {
            Object value = items.get(i).getItemValue();
            if (value instanceof CompanyInfo && ((CompanyInfo) value).getId().equals(companyId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is a layout id, so it is inflated directly.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.rce_contactx_contact_company_category_item) {
            CompanyCategoryItemViewHolder holder = new CompanyCategoryItemViewHolder(view, true);
            holder.setOnCompanyCategoryItemClickListener(onCompanyCategoryItemClickListener);
            return holder;
        }
        OrganizationItemViewHolder holder = new OrganizationItemViewHolder(view);
        holder.setOnOrganizationItemClickListener(onOrganizationItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        Object value = items.get(position).getItemValue();
        if (holder instanceof CompanyCategoryItemViewHolder) {
            // The header binds with its fold state from the expanded set.
            CompanyInfo companyInfo = (CompanyInfo) value;
            ((CompanyCategoryItemViewHolder) holder).update(companyInfo, expanded.contains(companyInfo.getId()));
        } else {
            // A department row is last when the list ends or the next row has another type,
            // meaning the next team's header. Rows [team, dep, dep, team] make position 2 last.
            boolean last = position + 1 >= items.size() || getItemViewType(position + 1) != getItemViewType(position);
            ((OrganizationItemViewHolder) holder).update((ContactDepartItemInfo) value, last);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
