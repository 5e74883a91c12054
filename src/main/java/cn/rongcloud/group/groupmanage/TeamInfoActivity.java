/*
 * Shows a team's logo, name, member count and address for the company id in the "companyId" extra.
 * getData requests the organization's QR code info and fills the views on success, keeping the
 * result in currentBean. The quit button opens TeamQuitActicviy for a result under request code
 * 999, and a RESULT_OK reply closes this screen as well.
 */
package cn.rongcloud.group.groupmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.contact.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.glide.RceGlideManager;
import cn.rongcloud.rce.lib.model.WOrganization.OrganizationQRCodeBean;
import cn.rongcloud.widget.LoadingDialog;

public class TeamInfoActivity extends BaseActivity {
    String cid;
    OrganizationQRCodeBean currentBean;
    TextView groupName;
    ImageView groupImg;
    TextView groupNum;
    TextView groupLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_info);
        cid = getIntent().getStringExtra("companyId");
        // A missing extra becomes an empty string, so the info request and the quit screen both
        // receive a non-null id.
        if (cid == null) {
            cid = "";
        }
        groupName = findViewById(R.id.group_name);
        groupImg = findViewById(R.id.group_img);
        groupNum = findViewById(R.id.groupNum);
        groupLocation = findViewById(R.id.groupLocation);
        findViewById(R.id.tv_quict).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamInfoActivity.this, TeamQuitActicviy.class);
                intent.putExtra("companyId", cid);
                // Request code 999 is matched in onActivityResult to tell the quit screen's reply
                // apart.
                startActivityForResult(intent, 999);
            }
        });
        getData();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.INVISIBLE);
        actionBar.setTitle("团队信息");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful quit closes this screen; a cancelled or failed quit leaves it open.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    void getData() {
        LoadingDialog loadingDialog = LoadingDialog.create(this);
        loadingDialog.show();
        OrganizationTask.getInstance().organizationGetQRCodeInfo(cid, new SimpleResultCallback<OrganizationQRCodeBean>() {
            @Override
            public void onSuccessOnUiThread(OrganizationQRCodeBean result) {
                loadingDialog.dismiss();
                // The instanceof test is also false for a null result, so a null reply leaves the
                // views unchanged.
                if (result instanceof OrganizationQRCodeBean) {
                    currentBean = result;
                    RceGlideManager.getInstance().loadPortrait(result.getLogo_url(), groupImg, R.drawable.rec_team_tuandui_green);
                    groupName.setText(result.getName());
                    // The member count is formatted with a suffix, so 12 becomes "12人"; %d accepts
                    // only integral values.
                    groupNum.setText(String.format("%d人", result.getMember_count()));
                    groupLocation.setText(result.getAddress());
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                loadingDialog.dismiss();
                ToastUtil.showToast(errorCode.getMessage());
            }
        });
    }

}
