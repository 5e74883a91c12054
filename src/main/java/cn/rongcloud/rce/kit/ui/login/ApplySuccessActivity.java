package cn.rongcloud.rce.kit.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.util.Utils;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.LoginInfo;

/**
 * Shown after a team application was sent from the registration path (extras name, phone, code):
 * says for whom it was sent, and goes on into the app as a visitor meanwhile, as the join form's
 * "暂不加入" does.
 */
public class ApplySuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_apply_success);
        final String name = getIntent().getStringExtra("name");
        final String phone = getIntent().getStringExtra("phone");
        final String code = getIntent().getStringExtra("code");
        ((TextView) findViewById(R.id.tv_apply_success)).setText(getString(R.string.rce_apply_success_text, name, phone));
        findViewById(R.id.btn_apply_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthTask.getInstance().visitorsAddRequestCode(name, phone, code, new SimpleResultCallback<LoginInfo>() {
                    @Override
                    public void onSuccessOnUiThread(LoginInfo info) {
                        // The login screen underneath goes on to the main screen once connected.
                        finish();
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        Utils.showErrorMessageToast(ApplySuccessActivity.this, errorCode.getMessage());
                    }
                });
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_apply_success_title);
    }
}
