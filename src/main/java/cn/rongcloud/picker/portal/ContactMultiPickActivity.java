/*
 * Hosts a multi-select contact picker. It hands its base activity one of two starting lists: a
 * member pick list for the company id in the launching intent, or the contact portal list. As the
 * portal's items are tapped, it stacks department, other-company and friend lists on top. Each
 * stacked list is added to containerViewId and pushed on the back stack, so back returns to the
 * list beneath. The search fragment depends on what sits in R.id.container, and confirming writes
 * the checked ids into the result intent under "pickedIds".
 */
package cn.rongcloud.picker.portal;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.portal.FriendSearchFragment;
import cn.rongcloud.contactx.portal.OtherCompanyFragment;
import cn.rongcloud.picker.BasePickActivity;
import cn.rongcloud.picker.SearchAndMultiPickFragment;
import cn.rongcloud.picker.organization.OrganizationMemberPickFragment;
import cn.rongcloud.searchx.SearchSupportFragment;

import java.util.ArrayList;
import java.util.List;

public class ContactMultiPickActivity extends BasePickActivity {

    /**
     * Intent extra key for the caller's origin code; ContactMultiPickFragment reuses it as its
     * argument key.
     */
    public static final String FROM = "from";

    @Override
    protected Fragment onResolvePickFragment() {
        // A non-null "companyId" extra opens that company's member list in "teamManage" mode;
        // without it the portal list is built, with FROM read as 0 when absent.
        if (getIntent().getStringExtra("companyId") != null) {
            return OrganizationMemberPickFragment.newFragment(getIntent().getStringExtra("companyId"), true,"teamManage");
        } else {
            return ContactMultiPickFragment.newInstance(getIntent().getIntExtra(FROM, 0));
        }
    }

    /**
     * 通过公布的方法进入部门列表
     *
     * @param departId
     */
    public void onOrganizationItemClick(String departId) {
        OrganizationMemberPickFragment organizationMemberPickFragment = OrganizationMemberPickFragment.newFragment(departId, true);
        // add keeps the portal fragment alive under the new list, and commitAllowingStateLoss lets
        // the transaction run even after the activity's state has been saved.
        getSupportFragmentManager().beginTransaction()
                .add(containerViewId, organizationMemberPickFragment)
                .addToBackStack("organizationMemberPick")
                .commitAllowingStateLoss();
    }

    /**
     * 通过公布的方法进入其它公司列表
     */
    public void onOtherCompanyItemClick() {
        OtherCompanyFragment otherCompanyFragment = OtherCompanyFragment.newInstance(true);
        // Department taps inside the other-company list are routed back through
        // onOrganizationItemClick, so that company's departments stack the same way as the
        // portal's.
        otherCompanyFragment.setOnOrganizationItemClickListener(new OnOrganizationItemClickListener() {
            @Override
            public void onDepartItemClick(String departId, String departName) {
                onOrganizationItemClick(departId);
            }
        });
        getSupportFragmentManager().beginTransaction()
                .add(containerViewId, otherCompanyFragment)
                .addToBackStack("otherCompanyFragment")
                .commitAllowingStateLoss();
    }

    /**
     * 通过公布的方法进入好友列表
     */
    public void onMyFriendItemClick() {
        FriendListMultiPickFragment fragment = new FriendListMultiPickFragment();
        getSupportFragmentManager().beginTransaction()
                .add(containerViewId, fragment)
                .addToBackStack("friendListMultiPickFragment")
                .commitAllowingStateLoss();
    }

    @Override
    protected <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment() {
        // When the friend list is on top, search covers friends; for any other fragment, or none
        // (instanceof is false on null), the combined search-and-pick fragment is used.
        Fragment currentFragment = getCurrentFragment();
        return currentFragment instanceof FriendListMultiPickFragment ? (T) new FriendSearchFragment() : (T) new SearchAndMultiPickFragment();
    }

    @Override
    protected void onClickConfirmButton(List<String> checkedStaffIds) {
        Intent resultIntent = new Intent();
        // The cast requires the list passed in to be an ArrayList; any other List implementation
        // throws ClassCastException here.
        resultIntent.putStringArrayListExtra("pickedIds", (ArrayList<String>) checkedStaffIds);
        // The activity stays open after the result is set; SimpleContactMultiPickActivity repeats
        // these steps and then calls finish().
        setResult(RESULT_OK, resultIntent);
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
