/*
 * Hosts the contact portal list and turns taps on its rows into actions. newInstance stores the
 * my-group flag in the arguments, and onCreate reads it back. onResolveAdapter builds a
 * ContactAdapter with the team entry on and registers this fragment as its row listener. Most taps
 * start another screen. The star header toggles expansion through the adapter. Staff taps and star
 * long presses go to caller-supplied listeners when set, and otherwise to built-in defaults: a
 * user detail screen and a remove-from-favorites popup that updates the list once the server
 * confirms.
 */
package cn.rongcloud.contactx.portal;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.rongcloud.AddTeamActivity;
import cn.rongcloud.common.Const;
import cn.rongcloud.contact.MyGroupActivity;
import cn.rongcloud.contact.R;
import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.contactx.common.OnCompanyCategoryItemClickListener;
import cn.rongcloud.contactx.common.OnOrgChangeListener;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.contactx.common.OnStaffItemLongClickListener;
import cn.rongcloud.contactx.organization.OrganizationMemberActivity;
import cn.rongcloud.group.TeamManageActivity;
import cn.rongcloud.group.groupmanage.TeamInfoActivity;
import cn.rongcloud.group.groupmanage.TeamJoinAndCreateActivity;
import cn.rongcloud.rce.kit.ui.IntentRequestCode;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.UserTask;

import io.rong.imkit.widget.dialog.OptionsPopupDialog;

public class ContactFragment extends BaseContactFragment implements OnCompanyCategoryItemClickListener,
        OnOrganizationItemClickListener, OnOtherCompanyItemClickListener,
        OnMyFriendItemClickListener, OnMyGroupItemClickListener, OnStarContactCategoryItemClickListener,
        OnStaffItemClickListener, OnStaffItemLongClickListener, OnJoinTeamItemClickListener, OnStarContactItemLongClickListener, OnMyTeamItemClickListener {

    /**
     * Stays true when the fragment is created without an arguments bundle.
     */
    private boolean showMyGroupItem = true;
    /**
     * Must be assigned before a company change action is tapped, since that handler calls it
     * directly.
     */
    public OnOrgChangeListener onOrgChangeListener;
    /**
     * When these are null, the fragment's own default handling runs instead.
     */
    private OnStaffItemClickListener onStaffItemClickListener;
    private OnStaffItemLongClickListener onStaffItemLongClickListener;
    private OnStarContactItemLongClickListener onStarContactItemLongClickListener;

    public static ContactFragment newInstance(boolean showMyGroup) {
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putBoolean("showMyGroupItem", showMyGroup);
        ContactFragment fragment = new ContactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            showMyGroupItem = bundle.getBoolean("showMyGroupItem");
        }
    }

    @Override
    protected BaseContactAdapter onResolveAdapter() {
        // The fragment registers itself here, before any row exists, because the adapter hands
        // listeners to holders only when it creates them.
        ContactAdapter contactAdapter = new ContactAdapter(this, showMyGroupItem, true);
        contactAdapter.setOnCompanyCategoryItemClickListener(this);
        contactAdapter.setOnOrganizationItemClickListener(this);
        contactAdapter.setOnOtherCompanyItemClickListener(this);
        contactAdapter.setOnMyFriendItemClickListener(this);
        contactAdapter.setOnMyGroupItemClickListener(this);
        contactAdapter.setOnMyTeamItemClickListener(this);

        contactAdapter.setOnStarContactCategoryItemClickListener(this);
        contactAdapter.setOnStaffItemClickListener(this);
        contactAdapter.setOnStarContactItemLongClickListener(this);
        contactAdapter.setOnJoinTeamItemClickListener(this);
        return contactAdapter;
    }

    @Override
    public void onCompanyCategoryItemClick(String companyId, boolean isExpanded) {
        // Tapping the company header opens that company's info screen rather than folding the
        // list.
        Intent intent = new Intent(getActivity(), TeamInfoActivity.class);
        intent.putExtra("companyId", companyId);
        startActivity(intent);
    }

    @Override
    public void onCompanyCategoryItemInviteClick(String companyId) {
        Intent intent = new Intent(getActivity(), TeamManageActivity.class);
        intent.putExtra("companyId", companyId);
        startActivity(intent);
    }

    @Override
    public void onCompanyCategoryItemChangeClick(String companyId) {
        onOrgChangeListener.onOrgChangeClick(companyId);
    }

    @Override
    public void onCompanyCategoryItemManageClick(String companyId) {
        Intent intent = new Intent(getActivity(), TeamManageActivity.class);
        intent.putExtra("companyId", companyId);
        // Manage and invite open the same screen, and only this extra tells them apart.
        intent.putExtra("manage", true);
        startActivity(intent);
    }

    @Override
    public void onDepartItemClick(String organizationId, String organizationName) {
        // Only the organization id is passed on, and the name is not used.
        Intent intent = new Intent(getActivity(), OrganizationMemberActivity.class);
        intent.putExtra("organizationId", organizationId);
        startActivity(intent);
    }

    @Override
    public void onOtherCompanyItemClick() {
        startActivity(new Intent(getActivity(), OtherCompanyActivity.class));
    }

    @Override
    public void onJoinTeamItemClick() {
        startActivity(new Intent(getActivity(), TeamJoinAndCreateActivity.class));
    }

    @Override
    public void onMyFriendItemClick() {
        startActivity(new Intent(getContext(), FriendActivity.class));
    }

    @Override
    public void onMyGroupItemClick() {
        startActivity(new Intent(getContext(), MyGroupActivity.class));
    }

    /**
     * The adapter ignores the request in pick mode, when the state already matches, or when there
     * are no star contacts.
     */
    @Override
    public void onStarContactCategoryItemClick(boolean isExpanded) {
        ((ContactAdapter) adapter).expandStarContact(isExpanded);
    }

    /**
     * The adapter removes the visible row, or the hidden entry if the star rows are folded.
     */
    public void removeStarContact(String userId) {
        ((ContactAdapter) adapter).removeStarContact(userId);
    }


    public void setOnStaffItemClickListener(OnStaffItemClickListener onStaffItemClickListener) {
        this.onStaffItemClickListener = onStaffItemClickListener;
    }

    public void setOnStarContactItemLongClickListener(OnStarContactItemLongClickListener onStarContactItemLongClickListener) {
        this.onStarContactItemLongClickListener = onStarContactItemLongClickListener;
    }

    public void setOnStaffItemLongClickListener(OnStaffItemLongClickListener onStaffItemLongClickListener) {
        this.onStaffItemLongClickListener = onStaffItemLongClickListener;
    }

    @Override
    public void onStaffItemClick(String userId) {
        // A caller-supplied listener takes over the tap entirely, and the detail screen is not
        // opened.
        if (onStaffItemClickListener != null) {
            onStaffItemClickListener.onStaffItemClick(userId);
        } else {
            Intent intent = new Intent(getActivity(), UserDetailActivity.class);
            intent.putExtra(Const.USER_ID, userId);
            // The detail screen is started for a result under request code VIEW_USER_DETAIL.
            startActivityForResult(intent, IntentRequestCode.VIEW_USER_DETAIL);
        }
    }

    @Override
    public void onStaffItemLongClick(String userId) {

    }

    @Override
    public void onStarContactLongClick(final String userId) {

        // The default path offers a single option, so any item chosen in the popup starts the
        // deletion.
        if (onStarContactItemLongClickListener != null) {
            onStarContactItemLongClickListener.onStarContactLongClick(userId);
        } else {
            String[] title = new String[]{getString(R.string.rce_options_remove_from_contacts_list)};

            OptionsPopupDialog.newInstance(getActivity(), title).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                @Override
                public void onOptionsItemClicked(int which) {

                    // The list changes only after the server reports success. On failure, only a
                    // toast is shown and the row stays.
                    UserTask.getInstance().deleteStarContact(userId, new BooleanResultCallback() {
                        @Override
                        public void onTrueOnUiThread() {
                            ((ContactAdapter) adapter).removeStarContact(userId);
                            Toast.makeText(getActivity(), getString(R.string.rce_delete_fav_contact_success), Toast.LENGTH_SHORT).show();


                        }

                        @Override
                        public void onFalseOnUiThread(RceErrorCode errorCode) {
                            Toast.makeText(getActivity(), getString(R.string.rce_delete_fav_contact_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }).show();
        }

    }

    @Override
    public void onMyTeamItemClick() {
        // The team entry opens the add-team screen.
        startActivity(new Intent(getActivity(), AddTeamActivity.class));
    }

}
