/*
 * Shows the contact portal for single selection. It builds a ContactAdapter, registers itself for
 * company, department, other-company, friend and star-contact taps, and passes the staff-tap
 * listener set from outside through to that adapter. Navigation taps call into the hosting
 * ContactSinglePickActivity, category taps expand or collapse sections in the adapter, and invite
 * or manage taps open TeamManageActivity for the tapped company.
 */
package cn.rongcloud.picker.portal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.contactx.common.OnCompanyCategoryItemClickListener;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.contactx.portal.BaseContactAdapter;
import cn.rongcloud.contactx.portal.BaseContactFragment;
import cn.rongcloud.contactx.portal.ContactAdapter;
import cn.rongcloud.contactx.portal.OnMyFriendItemClickListener;
import cn.rongcloud.contactx.portal.OnOtherCompanyItemClickListener;
import cn.rongcloud.contactx.portal.OnStarContactCategoryItemClickListener;
import cn.rongcloud.group.TeamManageActivity;

public class ContactSinglePickFragment extends BaseContactFragment implements OnCompanyCategoryItemClickListener, OnOrganizationItemClickListener, OnMyFriendItemClickListener, OnOtherCompanyItemClickListener, OnStarContactCategoryItemClickListener {

    /**
     * Read only when the adapter is built, so setOnStaffItemClickListener must run before
     * onResolveAdapter; a later call never reaches the adapter.
     */
    private OnStaffItemClickListener onStaffItemClickListener;

    /**
     * Kept as its concrete type so the expand calls below can reach it; null until
     * onResolveAdapter runs.
     */
    private ContactAdapter contactAdapter;

    public ContactSinglePickFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected BaseContactAdapter onResolveAdapter() {
        contactAdapter = new ContactAdapter(this, false);
        contactAdapter.setOnCompanyCategoryItemClickListener(this);
        contactAdapter.setOnOrganizationItemClickListener(this);
        contactAdapter.setOnOtherCompanyItemClickListener(this);
        contactAdapter.setOnMyFriendItemClickListener(this);
        contactAdapter.setOnStarContactCategoryItemClickListener(this);
        contactAdapter.setOnStaffItemClickListener(onStaffItemClickListener);
        return contactAdapter;
    }

    @Override
    public void onDepartItemClick(String departId, String departName) {
        ((ContactSinglePickActivity) getActivity()).onOrganizationItemClick(departId);
    }

    @Override
    public void onOtherCompanyItemClick() {
        ((ContactSinglePickActivity) getActivity()).onOtherCompanyItemClick();
    }

    @Override
    public void onMyFriendItemClick() {
        ((ContactSinglePickActivity) getActivity()).onMyFriendItemClick();
    }

    @Override
    public void onCompanyCategoryItemClick(String companyId, boolean toExpand) {
        // companyId is not used; only toExpand reaches the adapter.
        contactAdapter.expandCompany(toExpand);
    }

    /**
     * Change taps do nothing in this picker.
     */
    @Override
    public void onCompanyCategoryItemChangeClick(String companyId) {
    }

    @Override
    public void onCompanyCategoryItemInviteClick(String companyId) {
        // Invite and manage open the same screen with the same "companyId" extra.
        Intent intent = new Intent(getActivity(), TeamManageActivity.class);
        intent.putExtra("companyId", companyId);
        startActivity(intent);
    }

    @Override
    public void onCompanyCategoryItemManageClick(String companyId) {
        Intent intent = new Intent(getActivity(), TeamManageActivity.class);
        intent.putExtra("companyId", companyId);
        startActivity(intent);
    }

    @Override
    public void onStarContactCategoryItemClick(boolean toExpand) {
        // Expands or collapses the star-contact section the same way as the company section.
        contactAdapter.expandStarContact(toExpand);
    }

    /**
     * Must be called before onResolveAdapter to take effect.
     */
    public void setOnStaffItemClickListener(OnStaffItemClickListener onStaffItemClickListener) {
        this.onStaffItemClickListener = onStaffItemClickListener;
    }

}
