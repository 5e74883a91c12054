/*
 * Acts as the contact fragment's org-change listener. A tap fetches the user's companies from
 * CompanyTask and builds a one-list AlertDialog around ChangeTeamAdatpter. The adapter's callback
 * closes the dialog, writes the chosen company id into the staff info taken from CacheTask, and
 * passes it to UserTask.updateCurrentUserInfo. It then refreshes the fragment. Nothing is shown
 * until the company list arrives.
 */
package cn.rongcloud.rce.kit.ui.changeTeam;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contactx.common.OnOrgChangeListener;
import cn.rongcloud.contactx.portal.BaseContactFragment;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

import java.util.List;

/**
 * Team switch of the contacts tab: lists the user's teams (the current one first); the picked one
 * becomes the staff info's company and the contact list is read again.
 */
public class ChangeTeamDialog implements OnOrgChangeListener {
    /**
     * Hosts the dialog and supplies its inflater; it is checked with isFinishing before anything
     * is shown.
     */
    private final Activity activity;
    /**
     * Refreshed after a switch so the contact list reloads for the new company.
     */
    private final BaseContactFragment contactFragment;

    public ChangeTeamDialog(Activity activity, BaseContactFragment contactFragment) {
        this.activity = activity;
        this.contactFragment = contactFragment;
    }

    @Override
    public void onOrgChangeClick(final String companyId) {
        // Taken once, before the request, and captured. The picked company is set on this same
        // object later, not on a fresh read.
        final StaffInfo myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
        CompanyTask.getInstance().getStaffCompanyInfos(myStaffInfo.getUserId(), new SimpleResultCallback<List<CompanyInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<CompanyInfo> companies) {
                // The reply comes later. If the activity is finishing by then, a dialog could not
                // be attached to it, so nothing is shown; a null list also ends here.
                if (companies == null || activity.isFinishing()) {
                    return;
                }
                View view = LayoutInflater.from(activity).inflate(R.layout.rce_dialog_change_team, null);
                RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                ChangeTeamAdatpter adapter = new ChangeTeamAdatpter(companies);
                recyclerView.setAdapter(adapter);
                // The companyId given to the listener marks which row is the current company.
                adapter.updateMainCompany(companyId);
                // The dialog is created before the adapter callback is assigned, so the callback
                // can dismiss it.
                final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
                adapter.callback = new ChangeTeamAdatpter.Callback() {
                    @Override
                    public void onSettingClick(CompanyInfo companyInfo) {
                        dialog.dismiss();
                        // The change is made on the object taken from CacheTask; UserTask then
                        // receives that same object.
                        myStaffInfo.setCompanyId(companyInfo.getId());
                        UserTask.getInstance().updateCurrentUserInfo(myStaffInfo);
                        // The refresh comes last, after the update has been handed to UserTask.
                        contactFragment.refresh();
                    }
                };
                dialog.show();
            }
        });
    }
}
