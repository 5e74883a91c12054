package cn.rongcloud.rce.kit.ui.login;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;

/**
 * Shown after a team application was sent from the registration path (extras name, phone, code).
 */
public class ApplySuccessActivity extends BaseActivity {

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_apply_success_title);
    }
}
