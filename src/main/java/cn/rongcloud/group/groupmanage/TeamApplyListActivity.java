/*
 * Shows a paged list of applications to join an organization, identified by the "code" extra or,
 * failing that, the cached staff member's company id. getData fetches pages of 20 through
 * OrganizationTask. Page 1 replaces dataSource and later pages append to it, so pageNum is state
 * shared by refresh, load-more, onStart and the batch reject. The much flag switches multi-select
 * mode: pending rows swap their button for a checkbox, and a bottom bar offers batch agree (handed
 * to the detail screen with the selected ids) or batch reject (sent directly). Outside that mode,
 * tapping a row opens the detail screen for pending rows or the result screen for handled ones.
 */
package cn.rongcloud.group.groupmanage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.contact.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.glide.RceGlideManager;
import cn.rongcloud.rce.lib.log.GsonUtils;
import cn.rongcloud.rce.lib.model.WOrganization.OrganizationApplyBean;
import cn.rongcloud.rce.lib.model.WOrganization.OrganizationApplyPageBean;
import cn.rongcloud.widget.LoadingDialog;

import com.bit.adapter.rvadapter.CommonRvAdapter;
import com.bit.adapter.rvadapter.MultiItemTypeAdapter;
import com.bit.adapter.rvadapter.ViewHolderRv;

import io.rong.imkit.widget.refresh.SmartRefreshLayout;
import io.rong.imkit.widget.refresh.api.RefreshLayout;
import io.rong.imkit.widget.refresh.listener.OnLoadMoreListener;
import io.rong.imkit.widget.refresh.listener.OnRefreshListener;
import io.rong.imkit.widget.refresh.wrapper.RongRefreshHeader;

import java.util.ArrayList;
import java.util.List;

public class TeamApplyListActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    CommonRvAdapter rvAdapter;
    TextView optionsTextView;

    SmartRefreshLayout mRefreshLayout;
    /**
     * Backing list for the adapter. getData swaps in a new list object for page 1 and passes it to
     * setData, so the click listeners always index the list the field currently holds.
     */
    List<OrganizationApplyBean> dataSource = new ArrayList<>();
    /**
     * 1-based page index. It is reset to 1 on pull-to-refresh, in onStart and after a batch
     * reject, incremented on load-more, and taken back when a later page fails to load.
     */
    int pageNum = 1;
    /**
     * True while multi-select mode is on. It is changed only through setMuch, which keeps the
     * option label, bottom bar and row layout in step with it.
     */
    boolean much = false;
    /**
     * Organization code sent with each list request; it stays null if neither the intent extra nor
     * the cached staff info supplies one.
     */
    String code;
    LinearLayout ll_bottom;
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_applylisy);
        initView();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        // The custom bar holds the back button, title and the option text that toggles
        // multi-select; setMuch writes to optionsTextView, so it must be assigned here before the
        // mode is toggled.
        View customView = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ImageButton backView = customView.findViewById(R.id.imgbtn_custom_nav_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = customView.findViewById(R.id.tv_custom_nav_title);
        tv_title.setText("新成员申请");
        optionsTextView = customView.findViewById(R.id.tv_custom_nav_option);
        optionsTextView.setText("多选");
        optionsTextView.setOnClickListener(this);
    }

    void initView() {
        // The intent extra takes precedence; the cached staff company id is only a fallback when
        // no extra was passed.
        if (getIntent().getStringExtra("code") != null) {
            code = getIntent().getStringExtra("code");
        }
        if (code == null && CacheTask.getInstance().getMyStaffInfo() != null
                && CacheTask.getInstance().getMyStaffInfo().getCompanyId() != null) {
            code = CacheTask.getInstance().getMyStaffInfo().getCompanyId();
        }
        findViewById(R.id.agreeButton).setOnClickListener(this);
        findViewById(R.id.rejectButton).setOnClickListener(this);
        ll_bottom = findViewById(R.id.ll_bottom);
        recyclerView = findViewById(R.id.list_friends);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each row binds from its status, where the labels show 0 as pending, 1 as agreed and 2 as
        // rejected, and from the current multi-select mode.
        rvAdapter = new CommonRvAdapter(this, R.layout.activity_manage_applylisy_item, dataSource) {
            @Override
            public void convert(ViewHolderRv holder, Object o, int position) {
                OrganizationApplyBean bean = (OrganizationApplyBean) o;
                ImageView iv_select_image = holder.itemView.findViewById(R.id.iv_select_image);
                ImageView iv_portrait = holder.itemView.findViewById(R.id.depart_portrait);
                TextView name_tv = holder.itemView.findViewById(R.id.name);
                TextView desct_tv = holder.itemView.findViewById(R.id.group_name);
                TextView tv_reason_tip = holder.itemView.findViewById(R.id.tv_reason_tip);
                TextView tv_reason = holder.itemView.findViewById(R.id.tv_reason);
                TextView confirmButton = holder.itemView.findViewById(R.id.confirmButton);
                // The reason label and its text are hidden or shown together, hidden when the
                // reason is null or empty.
                if (bean.getApplicationReason() == null || bean.getApplicationReason().isEmpty()) {
                    tv_reason_tip.setVisibility(View.GONE);
                    tv_reason.setVisibility(View.GONE);
                } else {
                    tv_reason_tip.setVisibility(View.VISIBLE);
                    tv_reason.setVisibility(View.VISIBLE);
                    tv_reason.setText(bean.getApplicationReason());
                }

                if (bean.getStatus() == 0) {
                    confirmButton.setBackgroundResource(R.drawable.rc_apply_btn);
                    confirmButton.setText("同意");
                    confirmButton.setTextColor(Color.WHITE);
                } else if (bean.getStatus() == 1) {
                    confirmButton.setBackground(null);
                    confirmButton.setText("已同意");
                    confirmButton.setTextColor(0xFF808080);
                } else if (bean.getStatus() == 2) {
                    confirmButton.setBackground(null);
                    confirmButton.setText("已拒绝");
                    confirmButton.setTextColor(0xFF808080);
                }
                // Only pending rows become selectable in multi-select mode; handled rows always
                // keep their status button so the result stays visible.
                if (bean.getStatus() == 0) {
                    if (much) {
                        iv_select_image.setVisibility(View.VISIBLE);
                        confirmButton.setVisibility(View.GONE);
                    } else {
                        iv_select_image.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    iv_select_image.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                }
                name_tv.setText(bean.getApplicantName());
                desct_tv.setText(bean.getOrgName());
                // The adapter position is stored on both views so the click handlers can look up
                // the row in dataSource when tapped.
                iv_select_image.setTag(position);
                confirmButton.setTag(position);
                RceGlideManager.getInstance().loadPortrait(bean.getApplicantPortraitUrl(), iv_portrait, R.drawable.rce_ic_my_organize);
                iv_select_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling rebinds every row to redraw the checkbox and then rechecks
                        // whether the batch buttons should be enabled.
                        int position = (int) v.getTag();
                        OrganizationApplyBean clickedBean = dataSource.get(position);
                        clickedBean.setSelect(!clickedBean.isSelect());
                        rvAdapter.notifyDataSetChanged();
                        checkSelectAction();
                    }
                });

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The per-row button opens the detail screen for a single application with
                        // status "1", the same value batch agree sends.
                        int position = (int) v.getTag();
                        OrganizationApplyBean clickedBean = dataSource.get(position);
                        Intent intent = new Intent(TeamApplyListActivity.this, TeamApplyDetailActivity.class);
                        intent.putExtra("model", GsonUtils.toJson(clickedBean));
                        intent.putExtra("status", "1");
                        startActivity(intent);
                    }
                });

                iv_select_image.setImageResource(bean.isSelect() ? R.drawable.rce_team_apply_check_select : R.drawable.rce_team_apply_check);
            }

        };
        // Row taps do nothing in multi-select mode, so only the checkbox changes a row there.
        rvAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (!much) {
                    if (dataSource.get(position).getStatus() == 0) {//申请中 去处理
                        Intent intent = new Intent(TeamApplyListActivity.this, TeamApplyDetailActivity.class);
                        intent.putExtra("model", GsonUtils.toJson(dataSource.get(position)));
                        startActivity(intent);
                    } else { //成员用户申请处理结果
                        Intent intent = new Intent(TeamApplyListActivity.this, TeamApplyResultActivity.class);
                        // The result screen receives only the apply uid and fetches the
                        // application itself.
                        intent.putExtra("id", dataSource.get(position).getApplyUid());
                        startActivity(intent);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(rvAdapter);

        mRefreshLayout = findViewById(R.id.rc_refresh);
        //设置是否启用嵌套滚动功能
        mRefreshLayout.setNestedScrollingEnabled(false);
        mRefreshLayout.setRefreshHeader(new RongRefreshHeader(this));
        // The footer reuses the header class as the load-more indicator.
        mRefreshLayout.setRefreshFooter(new RongRefreshHeader(this));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts from page 1, so getData replaces dataSource instead of
                // appending.
                pageNum = 1;
                getData();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before fetching; if the request fails, onFailOnUiThread
                // steps it back.
                pageNum++;
                getData();
            }
        });
        loadingDialog = LoadingDialog.create(this);
    }

    /**
     * The batch buttons are enabled only when at least one selected row is still pending.
     * Selections on handled rows do not count. Runs again whenever selections are cleared.
     */
    void checkSelectAction() {
        Boolean isSelect = false;
        for (OrganizationApplyBean bean : dataSource) {
            if (bean.isSelect() && bean.getStatus() == 0) {
                isSelect = true;
            }
        }
        findViewById(R.id.agreeButton).setEnabled(isSelect);
        findViewById(R.id.rejectButton).setEnabled(isSelect);
    }

    public void getData() {
        // The blocking dialog appears only when nothing is listed yet; refreshes over a visible
        // list rely on the refresh header instead.
        if (dataSource.isEmpty()) {
            loadingDialog.show();
        }
        OrganizationTask.getInstance().organizationGetApplyList(code, pageNum, 20, null, new SimpleResultCallback<OrganizationApplyPageBean>() {
            @Override
            public void onSuccessOnUiThread(OrganizationApplyPageBean result) {
                mRefreshLayout.finishRefresh();
                loadingDialog.dismiss();
                // Page 1 starts a new list instead of clearing the old one, dropping rows loaded
                // before the refresh.
                if (pageNum == 1) {
                    dataSource = new ArrayList<>();
                }
                if (result.getRows() != null && !result.getRows().isEmpty()) {
                    dataSource.addAll(result.getRows());
                }
                // getCount is compared with the rows loaded so far to decide whether more pages
                // exist. With a count of 45, pages 1 and 2 leave 40 rows and load-more stays on;
                // page 3 brings 45 and it is turned off.
                if (result.getCount() <= dataSource.size()) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    mRefreshLayout.finishLoadMore(true);
                }
                // The adapter is handed dataSource each time because page 1 replaced the list
                // object it was built with.
                rvAdapter.setData(dataSource);

            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                ToastUtil.showToast(errorCode.getMessage());
                // the next load-more asks for the page that failed again
                if (pageNum > 1) {
                    pageNum--;
                }
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_custom_nav_option) { //多选
            // The option text flips between entering and leaving multi-select mode.
            setMuch(!much);
        }
        if (v.getId() == R.id.rejectButton) {
            dealApply();
        }
        if (v.getId() == R.id.agreeButton) { //多选
            // Every selected row's apply uid is collected and its flag cleared; the first selected
            // row also travels as the model, alongside the full id list.
            List<String> ids = new ArrayList<>();
            OrganizationApplyBean bean = null;
            for (OrganizationApplyBean applyBean : dataSource) {
                if (applyBean.isSelect()) {
                    ids.add(applyBean.getApplyUid());
                    if (bean == null) {
                        bean = applyBean;
                    }
                    applyBean.setSelect(false);
                }
            }
            // Rechecked after clearing the flags, which disables both batch buttons until
            // something is selected again.
            checkSelectAction();
            Intent intent = new Intent(TeamApplyListActivity.this, TeamApplyDetailActivity.class);
            intent.putExtra("model", GsonUtils.toJson(bean));
            intent.putExtra("ids", GsonUtils.toJson(ids));
            intent.putExtra("status", "1");
            startActivity(intent);
        }
    }

    /**
     * Rejects all selected pending applications in one request, using "2", the same value rows
     * show as rejected. Selections are cleared (and the batch buttons turned off) before the
     * request is sent, so they are gone even if it fails. On success the list reloads from page 1 and multi-select mode ends.
     */
    void dealApply() {
        List<String> ids = new ArrayList<>();
        for (OrganizationApplyBean bean : dataSource) {
            if (bean.isSelect() && bean.getStatus() == 0) {
                ids.add(bean.getApplyUid());
                bean.setSelect(false);
            }
        }
        checkSelectAction();
        // A separate dialog local to this request, distinct from the field used by getData.
        LoadingDialog loadingDialog = LoadingDialog.create(this);
        loadingDialog.show();
        OrganizationTask.getInstance().organizationHandleApply(ids, "2", null, null, new SimpleResultCallback<Object>() {
            @Override
            public void onSuccessOnUiThread(Object result) {
                loadingDialog.dismiss();
                // Reloading from page 1 redraws the rejected rows with their new status before
                // multi-select mode is switched off.
                pageNum = 1;
                getData();
                setMuch(false);
                ToastUtil.showToast("操作成功");
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                loadingDialog.dismiss();
                ToastUtil.showToast(errorCode.getMessage());
            }
        });
    }

    /**
     * Switches the mode and rebinds all rows so checkboxes and status buttons swap. Selection
     * flags are left as they are; only the batch actions clear them.
     */
    public void setMuch(boolean much) {
        this.much = much;
        if (much) {
            optionsTextView.setText("取消");
            ll_bottom.setVisibility(View.VISIBLE);
        } else {
            optionsTextView.setText("多选");
            ll_bottom.setVisibility(View.GONE);
        }
        rvAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getData is first called here, not in onCreate, and runs again each time the screen
        // returns to view, so handling done on the detail or result screens shows up in a fresh
        // page 1.
        pageNum = 1;
        getData();
    }

}
