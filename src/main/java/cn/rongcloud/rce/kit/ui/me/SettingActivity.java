/*
 * One click listener serves the three rows and routes by view id. Logout and delete both pass
 * through confirm, which runs its action only on the PromptDialog's positive button. Logout calls
 * AuthTask.logout. Delete calls AuthTask.kill and, on success, logoutImpl. Both share backToLogin,
 * which sends the app to the login screen with Const.RE_LOGIN. The password change runs in an
 * AlertDialog that validates its fields locally before calling AuthTask.changePassword; server
 * errors from that call or from delete go through showError.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.RceApp;
import cn.rongcloud.rce.kit.provider.ProviderConfig;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.widget.PromptDialog;

/**
 * Account settings: change password, log out, delete the account. The last two end at the login screen.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_setting);
        findViewById(R.id.liv_setting_change_password).setOnClickListener(this);
        findViewById(R.id.liv_setting_delete_account).setOnClickListener(this);
        findViewById(R.id.btn_setting_logout).setOnClickListener(this);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_me_setting);
    }

    /**
     * Routes by view id, so this activity can be the one listener for all three rows.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.liv_setting_change_password) {
            showChangePassword();
        } else if (v.getId() == R.id.btn_setting_logout) {
            confirm(R.string.rce_setting_logout_confirm, new Runnable() {
                @Override
                public void run() {
                    AuthTask.getInstance().logout(backToLogin);
                }
            });
        } else if (v.getId() == R.id.liv_setting_delete_account) {
            confirm(R.string.rce_setting_delete_account_confirm, new Runnable() {
                @Override
                public void run() {
                    // The account is removed first. logoutImpl runs only after kill reports
                    // success, so a failed delete keeps the user signed in and shows the error.
                    AuthTask.getInstance().kill(new BooleanResultCallback() {
                        @Override
                        public void onTrueOnUiThread() {
                            AuthTask.getInstance().logoutImpl(backToLogin);
                        }

                        @Override
                        public void onFalseOnUiThread(RceErrorCode errorCode) {
                            showError(errorCode);
                        }
                    });
                }
            });
        }
    }

    /**
     * Declared as a field so logout and delete share one callback that overrides only the success
     * branch. getApplication is called when the callback runs, not when the field is created, so
     * it does not need the activity set up at construction.
     */
    private final BooleanResultCallback backToLogin = new BooleanResultCallback() {
        @Override
        public void onTrueOnUiThread() {
            ((RceApp) getApplication()).backToLogin(Const.RE_LOGIN);
        }
    };

    /**
     * Gates a destructive action behind a yes/no prompt; the action runs on the UI thread only
     * from the positive button.
     */
    private void confirm(int messageId, final Runnable action) {
        // The title is empty and the message comes from the given resource; the negative choice
        // runs nothing.
        PromptDialog.newInstance(this, "", getString(messageId)).setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                action.run();
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        }).show();
    }

    private void showChangePassword() {
        final View form = getLayoutInflater().inflate(R.layout.rce_dialog_change_password, null);
        // Both buttons get null listeners here. Cancel just closes the dialog; the positive
        // button's handling is replaced below.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.rce_setting_change_password)
                .setView(form)
                .setPositiveButton(R.string.rce_confirm, null)
                .setNegativeButton(R.string.widget_cancel, null)
                .show();
        // Set after show so that a rejected input keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPwd = ((EditText) form.findViewById(R.id.et_old_password)).getText().toString();
                String newPwd = ((EditText) form.findViewById(R.id.et_new_password)).getText().toString();
                String confirmPwd = ((EditText) form.findViewById(R.id.et_confirm_password)).getText().toString();
                // Only the old and new fields must be non-empty. An empty confirmation then fails
                // the next check as "not the same".
                if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
                    Toast.makeText(SettingActivity.this, R.string.rce_change_password_empty, Toast.LENGTH_SHORT).show();
                } else if (!newPwd.equals(confirmPwd)) {
                    Toast.makeText(SettingActivity.this, R.string.rce_change_password_not_same, Toast.LENGTH_SHORT).show();
                } else {
                    AuthTask.getInstance().changePassword(newPwd, oldPwd, new BooleanResultCallback() {
                        @Override
                        public void onTrueOnUiThread() {
                            // The dialog closes only on success. On failure it stays open with its
                            // input so the user can correct it and retry.
                            dialog.dismiss();
                            Toast.makeText(SettingActivity.this, R.string.rce_change_password_success, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFalseOnUiThread(RceErrorCode errorCode) {
                            showError(errorCode);
                        }
                    });
                }
            }
        });
    }

    /**
     * The error code is turned into text by ProviderConfig.getReminderMessage and shown as a short
     * toast.
     */
    private void showError(RceErrorCode errorCode) {
        Toast.makeText(this, ProviderConfig.getReminderMessage(errorCode, this), Toast.LENGTH_SHORT).show();
    }
}
