/*
 * Shows the members of one organization unit in a container screen. The id from the
 * "organizationId" extra goes to an OrganizationMemberFragment. The title starts as a fixed string
 * and is replaced by the unit's name once that lookup answers on the UI thread.
 */
package cn.rongcloud.contactx.organization;

import android.os.Bundle;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.contact.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;

/**
 * Members of the department or company in the "organizationId" extra.
 */
public class OrganizationMemberActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_contactx_container_activity);
        String organizationId = getIntent().getStringExtra("organizationId");
        // Adds the fragment only on first creation, because after a recreation the fragment
        // manager restores it and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, OrganizationMemberFragment.newInstance(organizationId))
                    .commit();
        }
        OrganizationTask.getInstance().getOrganizationInfo(organizationId, new SimpleResultCallback<OrganizationMemberInfo>() {
            @Override
            public void onSuccessOnUiThread(OrganizationMemberInfo info) {
                // A null result keeps the fixed title set in onCreateActionBar.
                if (info != null) {
                    actionBar.setTitle(info.getName());
                }
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        // This stays the title until the name lookup answers, or for good if it never does.
        actionBar.setTitle(R.string.rce_contact_organization_title);
    }
}
