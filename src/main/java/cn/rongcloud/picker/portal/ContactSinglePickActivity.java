/*
 * Hosts a single-pick contact browser. The start fragment goes into the container, and the
 * organization, other-company and friend entries each add another page on top with a back-stack
 * entry, so Back returns one level at a time. A staff tap reported to this activity ends it with
 * RESULT_OK and the chosen id.
 */
package cn.rongcloud.picker.portal;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.router.RouterFactory;
import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.contactx.organization.OrganizationMemberFragment;
import cn.rongcloud.contactx.portal.OtherCompanyFragment;

import java.util.ArrayList;

/**
 * Picks one staff: a tap on a staff row returns its id as the one-element list "pickedIds".
 */
public class ContactSinglePickActivity extends BaseActivity implements OnStaffItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_contactx_container_activity);
        // Only on a fresh start: after recreation the fragment manager restores the start fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            ContactSinglePickFragment fragment = new ContactSinglePickFragment();
            fragment.setOnStaffItemClickListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_contact_card_list_title_name);
    }

    public void onOrganizationItemClick(String departId) {
        show(OrganizationMemberFragment.newInstance(departId));
    }

    /**
     * Other companies' departments open through the same path as the user's own departments, by
     * routing the department click into onOrganizationItemClick; the department name is dropped.
     */
    public void onOtherCompanyItemClick() {
        OtherCompanyFragment fragment = OtherCompanyFragment.newInstance(true);
        fragment.setOnOrganizationItemClickListener(new OnOrganizationItemClickListener() {
            @Override
            public void onDepartItemClick(String departId, String departName) {
                onOrganizationItemClick(departId);
            }
        });
        show(fragment);
    }

    public void onMyFriendItemClick() {
        show(new FriendListMultiPickFragment());
    }

    /**
     * Each page is added over the previous one rather than replacing it, and pushed on the back
     * stack so Back pops just this page. commitAllowingStateLoss lets the transaction run even
     * after state was saved, but the page is then lost if the activity is restored.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onStaffItemClick(String userId) {
        // The caller always gets a list, so a single pick has the same shape as a multi pick under
        // RouterFactory.PICKED_IDS; e.g. tapping user u1 returns [u1].
        ArrayList<String> picked = new ArrayList<>();
        picked.add(userId);
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(RouterFactory.PICKED_IDS, picked));
        finish();
    }
}
