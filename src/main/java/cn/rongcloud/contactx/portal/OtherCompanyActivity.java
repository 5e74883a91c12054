/*
 * Container screen that adds an OtherCompanyFragment built with false to its container on first
 * creation, and uses the other-teams string as its title.
 */
package cn.rongcloud.contactx.portal;

import android.os.Bundle;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.contact.R;

public class OtherCompanyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_contactx_container_activity);
        // A restored instance already gets its fragment back from the fragment manager, so it is
        // added only once.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, OtherCompanyFragment.newInstance(false))
                    .commit();
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_contact_other_company);
    }
}
