package cn.rongcloud.rce.kit.ui.me;

import android.view.View;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;

/**
 * Opened from the name row of the own profile (extra main); no call to store a name exists, so only its title.
 */
public class VisitorModifyNameActivity extends BaseActivity {

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_modify_name_title);
    }
}
