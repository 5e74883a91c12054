package cn.rongcloud.contactx.portal;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.contact.R;

public class FriendActivity extends BaseActivity {

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_contact_my_friend);
    }
}
