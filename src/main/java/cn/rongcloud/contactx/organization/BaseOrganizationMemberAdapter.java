/*
 * Base adapter for one level of the organization tree. Rows come from data, each row's details are
 * looked up in infos by member id, and subclasses build the holders.
 */
package cn.rongcloud.contactx.organization;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.rce.lib.model.BaseOrgMemberInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The direct members of one organization node. Each row's details (a StaffInfo for staff, an
 * OrganizationMemberInfo for departments and companies) are read beforehand by the fragment.
 */
public abstract class BaseOrganizationMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<BaseOrgMemberInfo> data = new ArrayList<>();
    protected Map<String, Object> infos = new HashMap<>();

    public void setData(List<BaseOrgMemberInfo> data, Map<String, Object> infos) {
        this.data = data;
        this.infos = infos;
        notifyDataSetChanged();
    }

    /**
     * Returns null when no details were stored for the row's id.
     */
    protected Object getInfo(int position) {
        return infos.get(data.get(position).getId());
    }

    @Override
    public int getItemViewType(int position) {
        // The member's OrganizationType value is the view type, so subclasses can build holders by
        // staff, department or company.
        return data.get(position).getType().getValue();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
