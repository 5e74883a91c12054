/*
 * The screen shows only a titled action bar with the option button hidden; this class sets no
 * content and loads no data of its own.
 */
package cn.rongcloud.rce.kit.ui.favorites.activity;

import android.view.View;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;

/**
 * The me tab's favorites entry; FavoritesTask has no calls, so only its title.
 */
public class FavoritesListActivity extends BaseActivity {

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_favorites_title);
    }
}
