/*
 * Shows one node of the organization tree at a time and walks down it on taps. onViewCreated wires
 * the subclass's adapter and opens the node named in the arguments. openOrganization loads that
 * node, rebuilds the path and then loads its direct members. Their details are read on a work
 * thread, and the adapter receives rows and details together. Subclasses can change the first
 * display through showInitialData and the row handling through onLoadCurrentOrganizationMembers.
 */
package cn.rongcloud.contactx.organization;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.BaseOrgMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.widget.WaterMark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the direct members of the organization node in the "departId" argument, read from the
 * synced database; a department or sub-company tap goes one level down. The subclass inflates a
 * layout holding a RecyclerView "recyclerView".
 */
public abstract class BaseOrganizationMemberFragment extends Fragment implements OnOrganizationItemClickListener, OnSubCompanyItemClickListener {
    /** Path from the root company to the shown node (both included). */
    protected List<OrganizationPathInfo> organizationPathNodes = new ArrayList<>();
    protected OrganizationMemberInfo currentOrganizationMemberInfo;
    /**
     * Comes from onResolveAdapter and is replaced each time the view is created.
     */
    protected BaseOrganizationMemberAdapter adapter;
    private boolean initialShown;

    protected abstract BaseOrganizationMemberAdapter onResolveAdapter();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = onResolveAdapter();
        recyclerView.setAdapter(adapter);
        // Reset with each new view, so a re-created view goes through showInitialData again.
        initialShown = false;
        openOrganization(getArguments() == null ? null : getArguments().getString("departId"));
    }

    private void openOrganization(String id) {
        OrganizationTask.getInstance().getOrganizationInfo(id, new SimpleResultCallback<OrganizationMemberInfo>() {
            @Override
            public void onSuccessOnUiThread(OrganizationMemberInfo info) {
                // The answer may arrive after the fragment has left its activity. Such late
                // results and null infos are dropped, and the previous node stays on screen.
                if (info == null || !isAdded()) {
                    return;
                }
                currentOrganizationMemberInfo = info;
                // A fresh list leaves the reported path untouched. Appending the node itself makes
                // the last entry the shown node: department D reporting the path [C] gives [C, D].
                organizationPathNodes = new ArrayList<>();
                if (info.getPath() != null) {
                    organizationPathNodes.addAll(info.getPath());
                }
                OrganizationPathInfo self = new OrganizationPathInfo();
                self.setId(info.getId());
                self.setName(info.getName());
                self.setType(info.getType());
                organizationPathNodes.add(self);
                // Only the first successful open goes through the showInitialData hook; later
                // department or sub-company taps refresh the members directly.
                if (initialShown) {
                    showCurrentOrganizationMembers();
                } else {
                    initialShown = true;
                    showInitialData();
                }
            }
        });
    }

    protected void showInitialData() {
        showCurrentOrganizationMembers();
    }

    protected void showCurrentOrganizationMembers() {
        // The id comes from the path's last entry, which openOrganization always sets to the node
        // just opened.
        String id = organizationPathNodes.get(organizationPathNodes.size() - 1).getId();
        // A new map for each load keeps the previous node's details out of the new one.
        final Map<String, Object> infos = new HashMap<>();
        OrganizationTask.getInstance().getBasicDirectOrgMembers(id, new SimpleResultCallback<List<BaseOrgMemberInfo>>() {
            @Override
            public void onSuccess(List<BaseOrgMemberInfo> result) {
                // still on the work thread: the rows' details are read here
                for (BaseOrgMemberInfo member : result) {
                    if (member.getType() == OrganizationType.STAFF) {
                        // Staff details come from the local database, and departments and
                        // companies use the synchronous getOrganizationInfo overload, which is why
                        // this runs off the UI thread.
                        infos.put(member.getId(), UserTask.getInstance().getStaffInfoFromDB(member.getId()));
                    } else {
                        infos.put(member.getId(), OrganizationTask.getInstance().getOrganizationInfo(member.getId()));
                    }
                }
                // super is called only after the loop, so the map is complete before the result is
                // passed on.
                super.onSuccess(result);
            }

            @Override
            public void onSuccessOnUiThread(List<BaseOrgMemberInfo> result) {
                if (isAdded()) {
                    // The details are put on the adapter before onLoadCurrentOrganizationMembers
                    // runs, so an override can already read them.
                    adapter.infos = infos;
                    onLoadCurrentOrganizationMembers(result);
                }
            }
        });
    }

    protected void onLoadCurrentOrganizationMembers(List<BaseOrgMemberInfo> organizationMemberInfos) {
        adapter.setData(organizationMemberInfos, adapter.infos);
    }

    protected void setWaterMark(View v) {
        // Without the feature, the view keeps its current background.
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            v.setBackground(new WaterMark.Builder(getActivity()).build().getBitmapDrawable());
        }
    }

    @Override
    public void onDepartItemClick(String departId, String departName) {
        // Departments and sub-companies take the same route, and the list is replaced in place
        // rather than by a new fragment.
        openOrganization(departId);
    }

    @Override
    public void onSubCompanyItemClick(String companyId, String companyName) {
        openOrganization(companyId);
    }
}
