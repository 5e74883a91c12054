/*
 * Lists the members of the unit whose id newInstance stores under "departId", and puts a watermark
 * on the inflated list. The fragment is both listeners of its OrganizationMemberAdapter. A staff
 * tap goes to the host activity when that activity implements OnStaffItemClickListener. Otherwise
 * it opens UserDetailActivity with the id under Const.USER_ID.
 */
package cn.rongcloud.contactx.organization;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.common.Const;
import cn.rongcloud.contact.R;
import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;

/**
 * Members of one department or company; a member tap opens the member's detail screen.
 */
public class OrganizationMemberFragment extends BaseOrganizationMemberFragment implements OnStaffItemClickListener {

    /**
     * The id travels in the arguments bundle, so it is still there when the system recreates the
     * fragment.
     */
    public static OrganizationMemberFragment newInstance(String departId) {
        OrganizationMemberFragment fragment = new OrganizationMemberFragment();
        Bundle bundle = new Bundle();
        bundle.putString("departId", departId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_contactx_contact_fragment, container, false);
        // Applied to the inflated root before it is returned.
        setWaterMark(view);
        return view;
    }

    @Override
    protected BaseOrganizationMemberAdapter onResolveAdapter() {
        return new OrganizationMemberAdapter(this, this);
    }

    @Override
    public void onStaffItemClick(String userId) {
        // a picker host takes the member instead
        if (getActivity() instanceof OnStaffItemClickListener) {
            ((OnStaffItemClickListener) getActivity()).onStaffItemClick(userId);
            // Returning here keeps the detail screen from opening as well.
            return;
        }
        Intent intent = new Intent(getActivity(), UserDetailActivity.class);
        intent.putExtra(Const.USER_ID, userId);
        startActivity(intent);
    }
}
