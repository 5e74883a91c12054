package cn.rongcloud.group.groupmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.contact.R;

/**
 * Lets the user join a team either by scanning (rl_create) or through the rl_kouling row. Both
 * open the join form, started by class-name string, so renaming or moving it fails only when a row
 * is tapped.
 */
public class TeamInviteActionActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_invite_action);
        findViewById(R.id.rl_create).setOnClickListener(this);
        findViewById(R.id.rl_kouling).setOnClickListener(this);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_create) {
            // The join form opens the scanner and applies with the code it reads.
            Intent intent = new Intent();
            intent.putExtra("hideEnter", true);
            intent.putExtra("scan", true);
            intent.setClassName(this, "cn.rongcloud.rce.kit.ui.group.JoinTeamActivity");
            startActivity(intent);
        } else if (v.getId() == R.id.rl_kouling) {
            Intent intent = new Intent();
            intent.putExtra("hideEnter", true);
            intent.setClassName(this, "cn.rongcloud.rce.kit.ui.group.JoinTeamActivity");
            startActivity(intent);
        }
    }
}
