/*
 * Lets the user pick staff from an organization tree and keeps every choice in the shared
 * PickManager singleton. Row check listeners and the check-all bar forward each choice to
 * PickManager: a staff row goes to checkStaff, and a department or sub-company row goes to
 * checkOrganization. While its view exists, the fragment listens to PickManager for status changes
 * and then refreshes the rows and the check-all box. After each member load and each status
 * update, the check-all status is computed on a background thread and drawn on the UI thread, and
 * a request counter drops stale results.
 */
package cn.rongcloud.picker.organization;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.organization.BaseOrganizationMemberAdapter;
import cn.rongcloud.contactx.organization.BaseOrganizationMemberFragment;
import cn.rongcloud.picker.CheckedStaffChangedCallback;
import cn.rongcloud.picker.OnCheckDepartItemListener;
import cn.rongcloud.picker.OnCheckStaffItemListener;
import cn.rongcloud.picker.OnCheckSubCompanyItemListener;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.rce.lib.model.BaseOrgMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.searchx.common.ActionBarTitleProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrganizationMemberPickFragment extends BaseOrganizationMemberFragment implements OnCheckStaffItemListener, OnCheckDepartItemListener, OnCheckSubCompanyItemListener, CheckedStaffChangedCallback, PickManager.OnCheckStatusUpdateListener, View.OnClickListener,ActionBarTitleProvider, View.OnTouchListener {
    private static final String TAG = "OrganizationMemberPickFragment";

    /**
     * Fetched in onCreate, so it is set before onCreateView registers this fragment as a listener.
     */
    private PickManager pickManager;

    private OrganizationMemberPickAdapter  organizationMemberPickAdapter;

    /**
     * Last status drawn on the check-all box, which onClick reads. It is null until the first
     * update, and a click in that state goes to the check-all branch.
     */
    private CheckStatus checkAllStatus;

    private ImageView checkAllImageView;

    /**
     * Set from the tapped row's adapter position, or to -1 when the check-all bar is tapped.
     */
    private int currentCheckPosition;

    /**
     * Time in milliseconds of the last accepted check-all. Zero lets the next check-all through at
     * once, so an uncheck resets it.
     */
    private long time = 0;

    /** The last check-all status request; an older one's answer is dropped. */
    private int checkAllStatusRequest;

    /**
     * The "from" argument, which is null when the two-argument factory was used. Only the value
     * "teamManage" changes behaviour, by switching the adapter into team-manage mode.
     */
    String from;

    /**
     * Leaves "from" unset, so the adapter is built with fromTeamManage false.
     */
    public static OrganizationMemberPickFragment newFragment(String departId, boolean showParentOnBackPressed) {
        OrganizationMemberPickFragment fragment = new OrganizationMemberPickFragment();
        Bundle bundle = new Bundle();
        bundle.putString("departId", departId);
        bundle.putBoolean("showParentOnBackPressed", showParentOnBackPressed);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static OrganizationMemberPickFragment newFragment(String departId, boolean showParentOnBackPressed, String from) {
        OrganizationMemberPickFragment fragment = new OrganizationMemberPickFragment();
        Bundle bundle = new Bundle();
        bundle.putString("departId", departId);
        bundle.putString("from", from);
        bundle.putBoolean("showParentOnBackPressed", showParentOnBackPressed);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            from = arguments.getString("from");
        }
        pickManager = PickManager.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.rce_contactx_module_pick_organization_member_fragment, container, false);
        // Listens while the view lives, so that status changes refresh the rows and the check-all
        // box; a view recreated from the back stack registers again.
        pickManager.registerOnCheckStatusUpdateListener(this);

        checkAllImageView = inflate.findViewById(R.id.selectAllCheckBox);
        LinearLayout checkAllLinearLayout = inflate.findViewById(R.id.selectAllLinearLayout);
        checkAllLinearLayout.setOnClickListener(this);
        setWaterMark(inflate);
        inflate.setOnTouchListener(this);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView. After this call, PickManager updates no longer
        // reach this fragment.
        pickManager.unRegisterOnCheckStatusUpdateListener(this);
    }

    /**
     * Builds the pick adapter, flags team-manage mode from the "from" argument and wires the
     * listeners before handing it to the base fragment.
     */
    @Override
    protected BaseOrganizationMemberAdapter onResolveAdapter() {
        OrganizationMemberPickAdapter adapter = new OrganizationMemberPickAdapter(getActivity(), this);
        adapter.fromTeamManage = "teamManage".equals(from);
        initAdapter(adapter);
        return adapter;
    }

    /**
     * Registers this fragment as the adapter's staff, department, sub-company, organization-click
     * and sub-company-click listener. It also keeps the adapter so that onCheckStatusUpdate can
     * refresh the rows.
     */
    protected void initAdapter(OrganizationMemberPickAdapter adapter) {
        adapter.setOnCheckStaffItemListener(this);
        adapter.setOnCheckDepartItemListener(this);
        adapter.setOnCheckSubCompanyItemListener(this);
        adapter.setOnOrganizationItemClickListener(this);
        adapter.setOnSubCompanyItemClickListener(this);
        this.organizationMemberPickAdapter = adapter;
    }

    @Override
    protected void showInitialData() {
        showCurrentOrganizationMembers();
        // The first path node is taken as the root company, so the path must hold at least one
        // node here. The current checked staff set is recorded under that company.
        initCompanyIds(organizationPathNodes.get(0).getId());
    }

    public void initCompanyIds(String defaultId) {
        pickManager.setCompanyCheckedStaffIds(defaultId, pickManager.getCheckedStaffIds());
    }

    /**
     * PickManager reports the outcome through onCheckStatusUpdate, which redraws the rows.
     */
    @Override
    public void onCheckStaff(String id, boolean checked,int position) {
        currentCheckPosition = position;
        pickManager.checkStaff(id, checked);
    }

    @Override
    public void onCheckDepart(String id, final boolean checked,int position) {
        currentCheckPosition = position;
        // Passing true lets an uncheck clear the check-all box at once, before the recomputed
        // status arrives.
        toCheckDepart(id, checked, true);

    }

    @Override
    public void onCheckSubCompany(String id, boolean checked,int position) {
        currentCheckPosition = position;
        // Sub-companies go through the same department path, so checking one checks it as an
        // organization in PickManager.
        this.onCheckDepart(id,checked,position);
    }

    /**
     * A tap unchecks everything when the box shows CHECKED or PART_CHECKED; otherwise it checks
     * everything only if more than 3000 ms have passed. For example, a check-all at t=10000
     * followed by a tap at t=12000, while the box is not yet CHECKED, is ignored because 2000 is
     * not over 3000.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.selectAllLinearLayout) {
            currentCheckPosition = -1;
            if (checkAllStatus == CheckStatus.CHECKED || checkAllStatus == CheckStatus.PART_CHECKED) {
                checkAllInCurrentOrganization(false);
                time = 0;
            }else if (System.currentTimeMillis() - time > 3000) {
                //3秒内只能触发一次全选
                checkAllInCurrentOrganization(true);
                time = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void updateCheckedStaffIds(List<String> defaultStaffIds) {
        if (defaultStaffIds == null || defaultStaffIds.isEmpty()) {
            return;
        }
        Set<String> defaultStaffIdSet = new HashSet<>(defaultStaffIds);
        this.pickManager.setCompanyCheckedStaffIds(organizationPathNodes.get(0).getId(), defaultStaffIdSet);
    }

    public CheckStatus getOrganizationMemberCheckStatus(OrganizationMemberInfo info) {
        return pickManager.getOrganizationMemberCheckStatus(info);
    }

    /**
     * The last path node is the department now shown, so check-all acts on it. An empty or null
     * path does nothing.
     */
    private void checkAllInCurrentOrganization(boolean checked) {
        if (organizationPathNodes == null || organizationPathNodes.size() == 0) {
            return;
        }
        toCheckDepart(organizationPathNodes.get(organizationPathNodes.size() - 1).getId(), checked, false);

    }

    /**
     * Check-all calls this with false so the box is not forced to UN_CHECKED before PickManager
     * answers. Either way, the final box state comes later from onCheckStatusUpdate.
     */
    private void toCheckDepart(final String id, final boolean checked, final boolean needUpdateCheckAllStatus) {
        if (needUpdateCheckAllStatus && !checked) {
            updateCheckAllStatusDirect(CheckStatus.UN_CHECKED);
        }
        this.pickManager.checkOrganization(id, checked);

    }

    @Override
    protected void onLoadCurrentOrganizationMembers(List<BaseOrgMemberInfo> organizationMemberInfos) {
        super.onLoadCurrentOrganizationMembers(organizationMemberInfos);
        updateCheckAllStatus();
    }

    @Override
    public void onCheckStatusUpdate(String companyId) {
        // The company id is not used; the visible rows are refreshed first, then the check-all
        // box.
        organizationMemberPickAdapter.notifyItemChangedByItemId("");
        updateCheckAllStatus();
    }

    @Override
    public String getTitle() {
        return getString(R.string.rce_contact_card_list_title_name);
    }
    private void updateCheckAllStatus() {
        if (currentOrganizationMemberInfo != null) {
            // The status is computed off the main thread, and the image is set back on the UI
            // thread. The runnable is skipped if the fragment is no longer attached, or if a
            // newer request was made meanwhile.
            final int request = ++checkAllStatusRequest;
            new Thread() {
                public void run() {
                    final CheckStatus status = pickManager.getOrganizationMemberCheckStatus(currentOrganizationMemberInfo);
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (request != checkAllStatusRequest) {
                                return;
                            }
                            CheckStatus checkStatus;
                            // The box shows only three states: DISABLED and UN_CHECKABLE become
                            // DISABLED, CHECKED stays, and anything else, including PART_CHECKED,
                            // becomes UN_CHECKED.
                            if (status == CheckStatus.DISABLED || status == CheckStatus.UN_CHECKABLE) {
                                checkStatus = CheckStatus.DISABLED;
                            } else if (status == CheckStatus.CHECKED) {
                                checkStatus = status;
                            } else {
                                checkStatus = CheckStatus.UN_CHECKED;
                            }
                            if (currentOrganizationMemberInfo != null && currentOrganizationMemberInfo.getMemberCount() == 0) {
                                // 当前为空部门时, 状态应该为未选
                                checkStatus = CheckStatus.UN_CHECKED;
                            }
                            updateCheckAllStatusDirect(checkStatus);
                        }
                    });
                }
            }.start();
        }
    }
    /**
     * Stores the status for onClick and draws the matching image. Alpha is reset to full first
     * because only DISABLED dims it to 128, and without the reset the dim would stay after a later
     * status.
     */
    private void updateCheckAllStatusDirect(CheckStatus status) {
        checkAllStatus = status;
        checkAllImageView.setImageAlpha(255);
        switch (status) {
            case UN_CHECKED:
                checkAllImageView.setImageResource(R.drawable.rce_ic_checkbox_none);
                break;
            case CHECKED:
                checkAllImageView.setImageResource(R.drawable. rce_ic_checkbox_full);
                break;
            case PART_CHECKED:
                checkAllImageView.setImageResource(R.drawable.rce_ic_checkbox_part);
                break;
            case PART_UNCHECKABLE:
                checkAllImageView.setImageResource(R.drawable.rce_ic_checkbox_part_gray);
                break;
            case DISABLED:
                checkAllImageView.setImageResource(R.drawable.rce_ic_checkbox_none);
                checkAllImageView.setImageAlpha(128);
                break;
            case UN_CHECKABLE:
                checkAllImageView.setImageResource(R.drawable. rce_ic_checkbox_full_gray);
                break;
            default:
                checkAllImageView.setImageResource(R.drawable.rce_ic_checkbox_none);
                break;
        }
    }

    //*** 过滤点击事件,防止hold
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch that reaches the root view, so it is not handled any
        // further.
        return true;
    }
}
