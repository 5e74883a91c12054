/*
 * Hosts the share target list: on a fresh start it adds ShareListFragment into the ll_content
 * container, and it sets the bar title.
 */
package cn.rongcloud.rce.kit.share;

import android.os.Bundle;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;

/**
 * Target of other apps' "share" (ACTION_SEND of text or an image): hosts ShareListFragment, which
 * reads the shared item from this Activity's intent.
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped after recreation because the fragment manager restores the fragment, and adding
        // it again would show it twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.ll_content, new ShareListFragment()).commit();
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_share_title);
    }
}
