/*
 * Drives a password reset by verification code: the user types an account, requests a code, then
 * submits a new password with that code through AuthTask. resetPasswordState decides which rows
 * show and whether the action button does anything. It moves from INIT to VERIFY_CODE once the
 * code request answers, and it survives recreation as an ordinal in the saved bundle. Each code
 * request starts a DownTimer whose onTick and onFinish drive the code button's text, while
 * getCodeOverFrequnetly suspends those tick updates. The intent flag changePassword adds a
 * confirm-password row and its match check.
 */
package cn.rongcloud.rce.kit.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.provider.ProviderConfig;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.util.Utils;
import cn.rongcloud.rce.kit.ui.util.downtime.DownTimer;
import cn.rongcloud.rce.kit.ui.util.downtime.DownTimerListener;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.config.model.Password;
import cn.rongcloud.widget.ClearWriteEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPasswordActivity extends BaseActivity implements DownTimerListener, View.OnClickListener {
    /**
     * Whole-string match of 11 digits: a listed three-digit prefix followed by exactly eight
     * digits, e.g. "13812345678" matches while "12812345678" does not, since no alternative begins
     * with 12.
     */
    public static final String MOBILE_PHONE_PATTERN = "^((13[0-9])|(15[0-9])|(18[0-9])|(14[7])|(17[0|3|6|7|8]))\\d{8}$";
    /**
     * Bundle key under which the state's ordinal is saved and read back.
     */
    public static final String STATE = "RESET_STATE";
    /**
     * Starts at INIT; set to VERIFY_CODE by either outcome of the code request, and restored from
     * the saved bundle on recreation.
     */
    private ResetPasswordState resetPasswordState = ResetPasswordState.RESET_PASSWORD_INIT;

    private ClearWriteEditText accountClearWriteEditText;
    /**
     * Account text captured when the code button was last pressed; the account watcher compares
     * against it to decide when to clear the prompt.
     */
    private String account;
    private ClearWriteEditText verifyCodeClearWriteEditText;
    private TextView verifyCodeTextView;
    private ClearWriteEditText passwordClearWriteEditText;
    private ClearWriteEditText passwordConfirmClearWriteEditText;
    private Button actionButton;
    private TextView resetToast;
    private View underline;
    private String verifyCode;
    private String verificationCode;
    /**
     * Read from the intent extra "changePassword", defaulting to false; it shows the confirm row
     * and enables the confirmation check in handleActionButtonClicked.
     */
    private Boolean changePassword;
    /**
     * Created anew on each code request and stopped in onDestroy so no countdown callbacks reach a
     * destroyed activity.
     */
    private DownTimer downTimer;
    //服务端是否提示获取验证码过于频繁
    private boolean getCodeOverFrequnetly = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView because updateViewByResetPasswordState consults it to decide
        // whether to hide the confirm row.
        changePassword = getIntent().getBooleanExtra("changePassword", false);
        setContentView(R.layout.rce_activity_reset_password);
        if(savedInstanceState != null) {
            // Uses the enum's int overload; an ordinal that matches no constant falls back to
            // INIT.
            resetPasswordState = ResetPasswordState.valueOf(savedInstanceState.getInt(STATE));
        }
        initView();

        // Listeners are attached only after initView has looked up the views, so neither reference
        // is null here.
        verifyCodeTextView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    private void initView() {
        accountClearWriteEditText = findViewById(R.id.account);
        verifyCodeClearWriteEditText = findViewById(R.id.verifyCode);
        passwordClearWriteEditText = findViewById(R.id.newPassword);
        passwordConfirmClearWriteEditText = findViewById(R.id.confirmPassword);
        verifyCodeTextView = findViewById(R.id.tv_verifyCode);
        resetToast = findViewById(R.id.resetToast);
        actionButton = findViewById(R.id.actionButton);
        underline = findViewById(R.id.underline);

        updateViewByResetPasswordState();
    }

    private void updateViewByResetPasswordState() {
        // INIT and VERIFY_CODE share the code-entry layout; only the code button's enabled look
        // differs between them, and VERIFY_CODE starts it enabled.
        if(resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_INIT) ||
                resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_VERIFY_CODE)) {
            findViewById(R.id.ll_verifyCode).setVisibility(View.VISIBLE);
            // The confirm row is hidden only when changePassword is false; otherwise it keeps
            // whatever visibility the layout gives it.
            if(!changePassword) {
                findViewById(R.id.ly_confirmPassword).setVisibility(View.GONE);
            }
            initEditTextListener();
            if(resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_INIT)) {
                setVerifyCodeEnable(false);
            } else {
                setVerifyCodeEnable(true);
            }
        } else {
            // Any other state hides the code row, forces the confirm row visible and relabels the
            // action button as OK.
            findViewById(R.id.ll_verifyCode).setVisibility(View.GONE);
            findViewById(R.id.ly_confirmPassword).setVisibility(View.VISIBLE);
            initPasswordEditTextListener();
            actionButton.setText(R.string.rce_OK);
        }
    }

    @Override
    protected void onDestroy() {
        // Null when no code was ever requested, since the timer is created only in
        // handleVerifyCodeClicked.
        if (downTimer != null) {
            downTimer.stopDown();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored as an ordinal, so reordering the enum constants changes what a restored bundle
        // maps to.
        outState.putInt(STATE, resetPasswordState.ordinal());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_verifyCode) {
            handleVerifyCodeClicked();
        } else if (v.getId() == R.id.actionButton) {
            handleActionButtonClicked();
        }
    }

    private void initEditTextListener() {
        accountClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // account is null before the first code request, so the prompt is left alone until
                // then; afterwards any edit that differs from the requested account clears it.
                if(!TextUtils.isEmpty(account) && !account.equals(s.toString())) {
                    resetToast.setText(null);
                }
                // The code button unlocks at exactly 11 characters; for example 10 or 12
                // characters leave it disabled.
                if (s.length() == 11) {
                    setVerifyCodeEnable(true);
                } else {
                    setVerifyCodeEnable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        verifyCodeClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In INIT the action button is left as it is; once a code was requested, a
                // non-empty code enables it and clearing the field disables it again.
                if(resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_VERIFY_CODE)) {
                    if (s.length() > 0) {
                        actionButton.setEnabled(true);
                    } else {
                        actionButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        verifyCodeClearWriteEditText.addOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The separate underline view is hidden while the code field has focus and shown
                // again when focus leaves it.
                underline.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void initPasswordEditTextListener() {
        passwordClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordConfirmClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void handleVerifyCodeClicked() {
        // Remembered in the field so the account watcher can tell when the user edits the account
        // after requesting a code.
        account = accountClearWriteEditText.getText();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, R.string.rce_enter_account_please, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.isNetWorkAvailable(this)) {
            // The 60000 ms countdown starts before the request is sent, so the code button is
            // locked while the server answers.
            downTimer = new DownTimer();
            downTimer.setListener(this);
            downTimer.startDown(60 * 1000);
            AuthTask.getInstance().requestCode(account, "resetpwd", new SimpleResultCallback<String>() {
                @Override
                public void onSuccessOnUiThread(String id) {
                    resetToast.setText(R.string.rce_verify_code_sent_prompt);
                    resetToast.setTextColor(getResources().getColor(R.color.color_primary));
                    // Both success and failure move to VERIFY_CODE, so the action button can
                    // submit after either outcome.
                    resetPasswordState = ResetPasswordState.RESET_PASSWORD_VERIFY_CODE;
                }

                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    super.onFailOnUiThread(errorCode);
                    resetPasswordState = ResetPasswordState.RESET_PASSWORD_VERIFY_CODE;
                    resetToast.setText(ProviderConfig.getReminderMessage(errorCode, ResetPasswordActivity.this));

                    if (errorCode.equals(RceErrorCode.USER_NOT_FOUND)) {
                        // An unknown account ends the countdown at once and restores the send
                        // label, leaving the button disabled until the account text changes.
                        downTimer.stopDown();
                        setVerifyCodeEnable(false);
                        verifyCodeTextView.setText(R.string.rce_send_code);
                    } else if(RceErrorCode.USER_SEND_CODE_OVER_FREQUENCY.equals(errorCode)) {
                        // With this flag set, onTick returns early, so the "get again" label and
                        // disabled look stay until onFinish clears the flag.
                        getCodeOverFrequnetly = true;
                        setVerifyCodeEnable(false);
                        verifyCodeTextView.setText(R.string.rce_verify_code_get_again);
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.rce_group_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleActionButtonClicked() {
        // In any other state the click does nothing.
        if (resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_VERIFY_CODE)) {
            // Final because the failure callback reads the same configuration to build its
            // message.
            final Password password = FeatureConfigManager.getInstance().getPassword();
            // Local variable shadowing the field, read fresh from the field at submit time.
            String account = accountClearWriteEditText.getText();
            String newPassword = passwordClearWriteEditText.getText();
            verifyCode = verifyCodeClearWriteEditText.getText();
            // Checks run in order: empty, then contains a space, then longer than the configured
            // maximum, then, with the confirm row shown, a differing confirmation. The first
            // failure shows its message and stops. The minimum length appears only in the
            // server-rejection text.
            if(TextUtils.isEmpty(newPassword)){
                resetToast.setVisibility(View.VISIBLE);
                resetToast.setText(R.string.rce_change_password_empty);
                return;
            } else if(newPassword.contains(" ")) {
                resetToast.setVisibility(View.VISIBLE);
                resetToast.setText(R.string.rce_change_password_contain_spacing);
                return;
            } else {
                int pwdMaxLength = password.getMaxLength();
                // For example, with a maximum of 16 a 17-character password is rejected and the
                // prompt is formatted with 16.
                if(newPassword.length() > pwdMaxLength) {
                    resetToast.setVisibility(View.VISIBLE);
                    String formatPrompt = String.format(getResources().getString(R.string.rce_change_password_length_limit), pwdMaxLength);
                    resetToast.setText(formatPrompt);
                    return;
                }
            }
            // The confirmation is compared only when changePassword is true.
            if (changePassword && !newPassword.equals(passwordConfirmClearWriteEditText.getText())) {
                resetToast.setVisibility(View.VISIBLE);
                resetToast.setText(R.string.rce_change_password_not_same);
                return;
            }
            AuthTask.getInstance().resetPassword(account, newPassword, verifyCode, new BooleanResultCallback() {
                @Override
                public void onTrueOnUiThread() {
                    Toast.makeText(ResetPasswordActivity.this, R.string.rce_reset_password_success, Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onFalseOnUiThread(RceErrorCode errorCode) {
                    super.onFalseOnUiThread(errorCode);
                    resetToast.setVisibility(View.VISIBLE);
                    // Builds the rejection text from the configured rules: a format-error prefix,
                    // the min/max limits, then each requirement whose flag equals 1. With min 6,
                    // max 16, number 1, word 1 and symbol 0 it reads prefix, limits, number,
                    // comma, character.
                    StringBuilder builder = new StringBuilder();
                    builder.append(getResources().getString(R.string.password_format_error));
                    builder.append(String.format(getResources().getString(R.string.password_min_max_limit),
                            password.getMinimumLength(), password.getMaxLength()));
                    if (password.getNumber() == 1) {
                        builder.append(getResources().getString(R.string.password_number));
                    }
                    if (password.getWord() == 1) {
                        builder.append(getResources().getString(R.string.password_comma));
                        builder.append(getResources().getString(R.string.password_character));
                    }
                    if (password.getSymbol() == 1) {
                        builder.append(getResources().getString(R.string.password_comma));
                        builder.append(getResources().getString(R.string.password_special_character));
                    }
                    // The built text replaces the prompt only for a format error; for other codes
                    // the prompt is made visible but keeps its previous text.
                    if(errorCode.equals(RceErrorCode.USER_PASSWORD_FORMAT_ERROR)) {
                        resetToast.setText(builder.toString());
                    }
                }
            });
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle("忘记密码");
        actionBar.setOptionVisible(View.INVISIBLE);
    }

    private boolean isPasswordLengthValid(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        // Accepts lengths 6 through 16 inclusive: "abc123" (6) passes, a 17-character string
        // fails, and empty or null returns false.
        return password.length() >= 6 && password.length() <= 16;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // While the server has reported requesting too often, ticks leave the button text and look
        // unchanged.
        if(getCodeOverFrequnetly) {
            return;
        }
        // Integer division truncates, so 59999 ms remaining shows as 59.
        long time = millisUntilFinished / 1000;
        String format = String.format(getResources().getString(R.string.rce_time_count_down), time);
        verifyCodeTextView.setText(getString(R.string.rce_verify_code_get_again) + format);
        // Reapplied on every tick so the code button stays locked even if a text watcher enabled
        // it mid-countdown.
        setVerifyCodeEnable(false);
    }

    @Override
    public void onFinish() {
        // Ending the countdown re-enables the code button and clears the frequency flag so later
        // ticks update the text again.
        verifyCodeTextView.setText(R.string.rce_verify_code_get_again);
        setVerifyCodeEnable(true);
        getCodeOverFrequnetly = false;
    }

    /**
     * 在按下返回键之前的操作
     */
    @Override
    public void onBackClick() {
        // The keyboard is closed through the account field before the base class handles the back
        // action.
        Utils.closeKeyBoard(this, accountClearWriteEditText);
        super.onBackClick();
    }

    private void setVerifyCodeEnable(boolean enable) {
        // Clickability and text colour change together, so the button's look always matches
        // whether it responds.
        verifyCodeTextView.setClickable(enable);
        verifyCodeTextView.setTextColor(enable ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_gray_text));
    }

    private enum ResetPasswordState {
        RESET_PASSWORD_INIT,
        RESET_PASSWORD_VERIFY_CODE,
        RESET_PASSWORD_CHANGE_PASSWORD;
        /**
         * Scans the constants for a matching ordinal; for example 1 yields VERIFY_CODE and 7
         * yields INIT.
         */
        public static ResetPasswordState valueOf(int index) {
            for(ResetPasswordState state : values()) {
                if(index == state.ordinal()) {
                    return state;
                }
            }
            return RESET_PASSWORD_INIT;
        }
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobileNumber(String mobileNumber) {

        // The pattern is compiled on every call, and matches() requires the whole string to fit,
        // not just a substring.
        Pattern p = Pattern.compile(MOBILE_PHONE_PATTERN);
        Matcher m = p.matcher(mobileNumber);
        return m.matches();
    }

}
