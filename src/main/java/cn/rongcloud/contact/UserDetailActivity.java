/*
 * Shows one staff member's name, duty, mobile, email and portrait, looked up by the user id from
 * the intent. A loading dialog covers the request, and both callbacks dismiss it, so it closes on
 * either outcome. A failure or a null result leaves the layout as inflated.
 */
package cn.rongcloud.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.Const;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.glide.RceGlideManager;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.widget.LoadingDialog;

/**
 * The staff in the Const.USER_ID extra: UserTask.getStaffInfo.
 */
public class UserDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_contact_user_detail);
        final LoadingDialog loadingDialog = LoadingDialog.create(this);
        loadingDialog.show();
        // A missing extra makes getStringExtra return null, and that null is passed on as the id.
        UserTask.getInstance().getStaffInfo(getIntent().getStringExtra(Const.USER_ID), new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                loadingDialog.dismiss();
                if (staffInfo != null) {
                    show(staffInfo);
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * The alias is shown when it is non-empty; an empty or null alias falls back to the name.
     */
    private void show(StaffInfo staffInfo) {
        ((TextView) findViewById(R.id.tv_name)).setText(TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias());
        ((TextView) findViewById(R.id.tv_duty)).setText(staffInfo.getDuty());
        ((TextView) findViewById(R.id.tv_mobile)).setText(staffInfo.getMobile());
        ((TextView) findViewById(R.id.tv_email)).setText(staffInfo.getEmail());
        RceGlideManager.getInstance().loadPortrait(staffInfo.getPortraitUrl(), (ImageView) findViewById(R.id.rce_portrait), R.drawable.rce_default_portrait);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_user_detail_title);
    }
}
