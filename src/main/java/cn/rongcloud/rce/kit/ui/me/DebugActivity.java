/*
 * Sets only the action bar, with the debug title and a hidden option button; the class adds no
 * content or behaviour of its own.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.view.View;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;

/**
 * The debug screen opened from the about page in debug mode; nothing but its title is known.
 */
public class DebugActivity extends BaseActivity {

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_about_debug);
    }
}
