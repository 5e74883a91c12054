/*
 * Shows the companies other than the current user's own as a list, each an expandable category
 * whose departments can be opened. The fragment builds one OtherCompanyAdapter in onCreate,
 * registers itself as the adapter's department and category listener, and attaches the adapter to
 * the RecyclerView when the view is created. Each onCreateView then loads all root companies from
 * the local database and hands the filtered list to the adapter. Category taps become
 * adapter.expandCompany calls, and department taps go to an optional outside listener or else open
 * the member screen.
 */
package cn.rongcloud.contactx.portal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnCompanyCategoryItemClickListener;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.organization.OrganizationMemberActivity;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.widget.WaterMark;

import java.util.Iterator;
import java.util.List;

public class OtherCompanyFragment extends Fragment implements
        OnOrganizationItemClickListener,
        OnCompanyCategoryItemClickListener {

    protected OtherCompanyAdapter adapter;
    protected RecyclerView recyclerView;
    private OnOrganizationItemClickListener onOrganizationItemClickListener;

    /**
     * Stores the pick flag in the arguments bundle rather than a field, so the framework keeps it
     * when it recreates the fragment; onCreate reads it back.
     */
    public static OtherCompanyFragment newInstance(boolean enablePick) {
        OtherCompanyFragment fragment = new OtherCompanyFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("enablePick", enablePick);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Defaults to no picking when the fragment was created without arguments.
        boolean enablePick = false;
        if (args != null) {
            enablePick = args.getBoolean("enablePick", false);
        }
        // The adapter is built here, not in onCreateView, so it lives as long as the fragment and
        // is reattached to each new RecyclerView.
        adapter = new OtherCompanyAdapter(this, enablePick);
        adapter.setOnOrganizationItemClickListener(this);
        adapter.setOnCompanyCategoryItemClickListener(this);
    }

    /**
     * When set, this listener replaces the default of opening the member screen for department
     * taps.
     */
    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener onOrganizationItemClickListener) {
        this.onOrganizationItemClickListener = onOrganizationItemClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rce_contactx_contact_fragment, container, false);
        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        setWaterMark(v);
        // Runs on every view creation, so a view rebuilt from the back stack gets a fresh list.
        loadData();
        return v;
    }

    private void loadData() {
        CompanyTask.getInstance().getAllRootCompaniesFromDb(
                new SimpleResultCallback<List<CompanyInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<CompanyInfo> companyInfoList) {
                        // The result can arrive after the fragment is detached; the list is then
                        // left alone.
                        if (!isAdded()) {
                            return;
                        }
                        // Drop the current user's own company, only other companies are listed
                        Iterator<CompanyInfo> companyInfoIterator = companyInfoList.iterator();
                        // Removing through the iterator, not the list, avoids a
                        // ConcurrentModificationException while looping.
                        while (companyInfoIterator.hasNext()) {
                            CompanyInfo companyInfo = companyInfoIterator.next();
                            if (companyInfo.getId().equals(CacheTask.getInstance().getMyStaffInfo().getCompanyId())) {
                                companyInfoIterator.remove();
                            }
                        }
                        adapter.setData(companyInfoList);
                    }
                }
        );
    }

    private void setWaterMark(View v) {
        // The watermark becomes the root view's background, so it sits behind the list.
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            v.setBackground(new WaterMark.Builder(getActivity()).build().getBitmapDrawable());
        }
    }

    @Override
    public void onCompanyCategoryItemChangeClick(String companyId) {

    }

    @Override
    public void onCompanyCategoryItemInviteClick(String companyId) {

    }

    @Override
    public void onCompanyCategoryItemManageClick(String companyId) {

    }

    @Override
    public void onCompanyCategoryItemClick(String companyId, boolean expand) {
        // The expanded value comes from the row holder, which sends the inverse of its current
        // state.
        adapter.expandCompany(companyId, expand);
    }

    @Override
    public void onDepartItemClick(String organizationId, String organizationName) {
        if (onOrganizationItemClickListener != null) {
            onOrganizationItemClickListener.onDepartItemClick(organizationId, organizationName);
        } else {
            Intent intent = new Intent(getActivity(), OrganizationMemberActivity.class);
            intent.putExtra("organizationId", organizationId);
            startActivity(intent);
        }
    }
}
