/*
 * Shows one join application in detail, fetched by the apply uid passed in the "id" extra.
 * onCreate reads the extra and calls getData, which fills the applicant's name, mobile, portrait,
 * organization, agreed organization names and a status label from the server result. List2String
 * is a standalone helper that joins strings with a separator.
 */
package cn.rongcloud.group.groupmanage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.contact.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.glide.RceGlideManager;
import cn.rongcloud.rce.lib.model.WOrganization.OrganizationApplyBean;
import cn.rongcloud.widget.LoadingDialog;

import java.util.List;

public class TeamApplyResultActivity extends BaseActivity {

    /**
     * Apply uid from the intent; it stays null if the extra is missing, and getData still sends
     * the request with it.
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_apply_result_detail);
        if (getIntent().getStringExtra("id") != null) {
            id = getIntent().getStringExtra("id");
        }
        getData();
    }

    void getData() {

        // A new dialog per call, dismissed in both callbacks.
        LoadingDialog loadingDialog = LoadingDialog.create(this);
        loadingDialog.show();
        OrganizationTask.getInstance().getApplyInfo(id, new SimpleResultCallback<OrganizationApplyBean>() {
            @Override
            public void onSuccessOnUiThread(OrganizationApplyBean result) {
                loadingDialog.dismiss();

                TextView name_tv = findViewById(R.id.name);
                TextView phone_tv = findViewById(R.id.phone);
                ImageView iv_portrait = findViewById(R.id.depart_portrait);
                TextView teamName_tv = findViewById(R.id.teamName);
                name_tv.setText(result.getApplicantName());
                phone_tv.setText(result.getApplicantMobile());

                teamName_tv.setText(result.getOrgName());
                TextView department_title = findViewById(R.id.department_title);
                department_title.setText(result.getAgreeOrgNames());
                TextView tv_button = findViewById(R.id.tv_button);
                // Status 0, 1 and 2 map to pending, agreed and rejected. A rejected application
                // also hides the department section and the tv_add view, as no organization was
                // assigned.
                if (result.getStatus() == 0) {
                    tv_button.setText("申请中");
                } else if (result.getStatus() == 1) {
                    tv_button.setText("已同意");

                } else if (result.getStatus() == 2) {
                    tv_button.setText("已拒绝");
                    findViewById(R.id.ll_department).setVisibility(View.GONE);
                    findViewById(R.id.tv_add).setVisibility(View.GONE);
                }

                RceGlideManager.getInstance().loadPortrait(result.getApplicantPortraitUrl(), iv_portrait, R.drawable.rce_ic_my_organize);

            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                loadingDialog.dismiss();
                super.onFailOnUiThread(errorCode);
                ToastUtil.showToast(errorCode.getMessage());
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.INVISIBLE);
        actionBar.setTitle("详细信息");
    }

    /**
     * Puts symbol only between elements, never at the end: a list of "a", "b", "c" with "," gives
     * "a,b,c". A null or empty list returns an empty string.
     */
    public static String List2String(List<String> list, String symbol) {
        StringBuilder stringBuilder = new StringBuilder();
        if (list == null || list.size() == 0) return "";
        int len = list.size();
        for (int i = 0; i < len; i++) {
            stringBuilder.append(list.get(i));
            if (i < len - 1) stringBuilder.append(symbol);
        }
        return stringBuilder.toString();
    }
}
