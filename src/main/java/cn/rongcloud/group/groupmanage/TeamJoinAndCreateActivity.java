/*
 * Offers two ways into a team. Creating one opens the web view on the cached "createTeam" page,
 * and joining one opens TeamInviteActionActivity to pick how to join. The action bar's option is
 * hidden because neither path uses it.
 */
package cn.rongcloud.group.groupmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.manager.CacheManager;
import cn.rongcloud.common.manager.SettingUrlBean;
import cn.rongcloud.contact.R;

import io.rong.imkit.activity.RongWebviewActivity;

public class TeamJoinAndCreateActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_join_and_create);
        findViewById(R.id.rl_create).setOnClickListener(this);
        findViewById(R.id.rl_add).setOnClickListener(this);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_create) {
            Intent intent = new Intent(this, RongWebviewActivity.class);
            // The URL and the title both come from the "createTeam" entry held by CacheManager,
            // and the web view receives them as the "url" and "title" extras.
            SettingUrlBean h5Bean = CacheManager.getInstance().getH5Bean("createTeam");
            intent.putExtra("url", h5Bean.getUrl());
            intent.putExtra("title", h5Bean.getName());
            startActivity(intent);
        } else if (v.getId() == R.id.rl_add) {
            startActivity(new Intent(this, TeamInviteActionActivity.class));
        }
    }
}
