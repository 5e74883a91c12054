/*
 * Collects a reason for leaving a team and, once the user confirms, sends the quit request for the
 * company id passed in as "companyId". onCreate fills a fixed list of four reasons behind a
 * single-choice adapter. Tapping a row marks it, clears the previous choice and enables the
 * confirm text that onCreateActionBar placed in the action bar. Confirming opens a prompt, and
 * accepting it sends the chosen reason's name plus the free-text remark. Success returns RESULT_OK
 * and closes the screen; failure shows the error message and keeps the screen open.
 */
package cn.rongcloud.group.groupmanage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.contact.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.widget.LoadingDialog;
import cn.rongcloud.widget.PromptDialog;

import com.bit.adapter.rvadapter.CommonRvAdapter;
import com.bit.adapter.rvadapter.MultiItemTypeAdapter;
import com.bit.adapter.rvadapter.ViewHolderRv;

import java.util.ArrayList;
import java.util.List;

public class TeamQuitActicviy extends BaseActivity {

    RecyclerView recyclerView;
    EditText et_remark;
    TextView optionsTextView;
    List<TeamApplyDetailBaseBean> dataSource;
    CommonRvAdapter rvAdapter;
    /**
     * Holds the chosen reason and stays null until the first row tap, so the confirm text starts
     * disabled and quitAction can read its name.
     */
    TeamApplyDetailBaseBean selectBean;
    String cid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cid = getIntent().getStringExtra("companyId");
        setContentView(R.layout.activity_quit_group);

        // Each reason's displayed name is also the value sent to the server, so editing these
        // texts changes what quitGroupTeam receives.
        dataSource = new ArrayList<>();
        TeamApplyDetailBaseBean bean = new TeamApplyDetailBaseBean();
        bean.setName("加错团队");
        dataSource.add(bean);

        bean = new TeamApplyDetailBaseBean();
        bean.setName("重复加入");
        dataSource.add(bean);

        bean = new TeamApplyDetailBaseBean();
        bean.setName("广告骚扰");
        dataSource.add(bean);

        bean = new TeamApplyDetailBaseBean();
        bean.setName("其他");
        dataSource.add(bean);

        recyclerView = findViewById(R.id.list_friends);
        et_remark = findViewById(R.id.et_remark);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        rvAdapter = new CommonRvAdapter(this, R.layout.activity_quit_group_item, dataSource) {
            @Override
            public void convert(ViewHolderRv holder, Object o, int position) {
                TeamApplyDetailBaseBean bean = (TeamApplyDetailBaseBean) o;
                ImageView iv_img = holder.itemView.findViewById(R.id.iv_img);
                TextView iv_name = holder.itemView.findViewById(R.id.iv_name);
                iv_name.setText(bean.getName());
                iv_img.setTag(position);
                // The check image follows the bean's select flag, and after each tap the whole
                // list is rebound.
                iv_img.setImageResource(bean.isSelect() ? R.drawable.rce_team_apply_check_select : R.drawable.rce_team_apply_check);
            }
        };
        rvAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Keeps a single selection: tapping row 0 and then row 2 clears row 0's flag, sets
                // row 2's, and leaves selectBean pointing at row 2.
                if (selectBean != null) {
                    selectBean.setSelect(false);
                }
                // Relies on onCreateActionBar having already set optionsTextView; this colour is
                // the enabled one, paired with the disabled colour set there.
                optionsTextView.setEnabled(true);
                optionsTextView.setTextColor(0xFF29663C);
                TeamApplyDetailBaseBean bean = dataSource.get(position);
                bean.setSelect(true);
                selectBean = bean;
                // A full refresh is needed because two rows change, the old choice and the new
                // one.
                rvAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
        recyclerView.setAdapter(rvAdapter);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        // Replaces the default bar with a custom layout, and the inflated view is used to find the
        // back button, title and option text.
        View customView = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ImageButton backImgButton = customView.findViewById(R.id.imgbtn_custom_nav_back);
        backImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTextView = customView.findViewById(R.id.tv_custom_nav_title);
        titleTextView.setText("退出该团队");
        optionsTextView = customView.findViewById(R.id.tv_custom_nav_option);
        optionsTextView.setText("确定");
        optionsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitAction();
            }
        });
        // Disabled until a reason is selected
        optionsTextView.setEnabled(false);
        optionsTextView.setTextColor(0xFF8BB39B);
    }

    /**
     * Nothing is sent until the prompt's positive button is pressed.
     */
    void quitAction() {
        PromptDialog dialog = PromptDialog.newInstance(TeamQuitActicviy.this,
                "",
                "退出团队后，你将脱离该团队的组织架构，" +
                        "并退出相关内部群。确定退出该团队吗？"
        );
        dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                // The loading dialog covers the request and is dismissed in both the success and
                // the failure callbacks.
                LoadingDialog loadingDialog = LoadingDialog.create(TeamQuitActicviy.this);
                loadingDialog.show();
                // The remark is sent as typed and may be an empty string.
                OrganizationTask.getInstance().quitGroupTeam(cid,
                        selectBean.getName(),
                        et_remark.getText().toString(),
                        new SimpleResultCallback<Object>() {
                            @Override
                            public void onSuccessOnUiThread(Object o) {
                                loadingDialog.dismiss();
                                // Hands back the same intent the screen was started with, so the
                                // caller can read its own extras such as companyId.
                                setResult(Activity.RESULT_OK, getIntent());
                                finish();
                            }

                            @Override
                            public void onFailOnUiThread(RceErrorCode errorCode) {
                                super.onFailOnUiThread(errorCode);
                                loadingDialog.dismiss();
                                ToastUtil.showToast(errorCode.getMessage());
                            }
                        });
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
        dialog.show();
    }
}
