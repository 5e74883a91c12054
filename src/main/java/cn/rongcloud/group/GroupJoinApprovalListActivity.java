package cn.rongcloud.group;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.contact.R;

/**
 * The group join requests, opened from the approval robot's chat (extra "targetId"); the request
 * model carries no fields yet, so the screen shows its title only.
 */
public class GroupJoinApprovalListActivity extends BaseActivity {

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_group_join_approval_title);
    }
}
