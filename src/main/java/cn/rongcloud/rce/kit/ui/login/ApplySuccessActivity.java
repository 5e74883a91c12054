/*
 * Fills one text view from a format string using the name and phone extras. The enter button is
 * wired to JoinTeamActivity.visitAddAction. The code extra is not read here.
 */
package cn.rongcloud.rce.kit.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.group.JoinTeamActivity;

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
        String name = getIntent().getStringExtra("name");
        String phone = getIntent().getStringExtra("phone");
        ((TextView) findViewById(R.id.tv_apply_success)).setText(getString(R.string.rce_apply_success_text, name, phone));
        findViewById(R.id.btn_apply_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is left to JoinTeamActivity; this screen does not finish itself here.
                JoinTeamActivity.visitAddAction(ApplySuccessActivity.this);
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_apply_success_title);
    }
}
