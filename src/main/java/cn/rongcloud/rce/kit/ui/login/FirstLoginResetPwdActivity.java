/*
 * Shows the account from the intent and checks the new password on the action button in a fixed
 * order: empty, contains a space, longer than the configured maximum, differs from the
 * confirmation. Only input that passes all four is sent to AuthTask.changePassword. Every failure,
 * local or from the server, is written into the same resetToast text view rather than a popup.
 * Success records the reset in CacheTask and replaces this screen with MainActivity.
 */
package cn.rongcloud.rce.kit.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.provider.ProviderConfig;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.MainActivity;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.widget.ClearWriteEditText;

/**
 * Forced change of the initial password on the first login (extras login_oldPwd, login_account);
 * the main screen follows.
 */
public class FirstLoginResetPwdActivity extends BaseActivity {
    /**
     * Source of the password that is checked and sent.
     */
    private ClearWriteEditText newPassword;
    /**
     * Only compared against newPassword; its own text is never sent.
     */
    private ClearWriteEditText confirmPassword;
    /**
     * Inline text that shows the latest error; each failed attempt overwrites it.
     */
    private TextView resetToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_first_login_reset_pwd);
        ((TextView) findViewById(R.id.tv_account)).setText(getIntent().getStringExtra("login_account"));
        newPassword = findViewById(R.id.newPassword);
        confirmPassword = findViewById(R.id.confirmPassword);
        resetToast = findViewById(R.id.resetToast);
        findViewById(R.id.actionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_first_login_reset_pwd_title);
        // No back arrow and no option button, so the action bar offers no way out of the change.
        actionBar.setBackVisible(View.GONE);
        actionBar.setOptionVisible(View.GONE);
    }

    private void changePassword() {
        String password = newPassword.getText();
        // Read on every tap, so whatever maximum the configuration holds at that moment applies.
        int maxLength = FeatureConfigManager.getInstance().getPassword().getMaxLength();
        // Checks stop at the first failure, so only one message shows. For example, "a b" reports
        // the space even if it also differs from the confirmation.
        if (TextUtils.isEmpty(password)) {
            resetToast.setText(R.string.rce_change_password_empty);
        } else if (password.contains(" ")) {
            resetToast.setText(R.string.rce_change_password_contain_spacing);
        } else if (password.length() > maxLength) {
            // For example, with a maximum of 16, a 17-character password shows the limit text with
            // 16 filled in.
            resetToast.setText(String.format(getString(R.string.rce_change_password_length_limit), maxLength));
        } else if (!password.equals(confirmPassword.getText())) {
            resetToast.setText(R.string.rce_change_password_not_same);
        } else {
            // The new password is passed first and the login_oldPwd extra second.
            AuthTask.getInstance().changePassword(password, getIntent().getStringExtra("login_oldPwd"), new BooleanResultCallback() {
                @Override
                public void onTrueOnUiThread() {
                    // Recorded before leaving, so the flag is already set when MainActivity
                    // starts.
                    CacheTask.getInstance().setFirstResetPwdSuccess(true);
                    Toast.makeText(FirstLoginResetPwdActivity.this, R.string.rce_change_password_success, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(FirstLoginResetPwdActivity.this, MainActivity.class));
                    // Finishing here removes this screen from the back stack behind MainActivity.
                    finish();
                }

                @Override
                public void onFalseOnUiThread(RceErrorCode errorCode) {
                    // The server's reason is turned into text by ProviderConfig.getReminderMessage
                    // and shown in the same inline field as the local checks. The screen stays
                    // open for another try.
                    super.onFalseOnUiThread(errorCode);
                    resetToast.setText(ProviderConfig.getReminderMessage(errorCode, FirstLoginResetPwdActivity.this));
                }
            });
        }
    }
}
