/*
 * Runs the sign-in screen, where the user enters an account and then either a password or an SMS
 * code, ticks the agreement box and submits through AuthTask. Results come back through the
 * LoginStateObserver callbacks. A connect success routes to a first-login password reset, a
 * data-loading screen or the main screen, and a failure shows a toast or a non-cancellable dialog.
 * The loginEnable flag blocks repeat submissions until a failure callback restores it, and
 * passwordLogin decides which input field counts as valid. A DownTimer drives the countdown label
 * on the verification-code button. onCreate registers this activity with AuthTask and EventBus,
 * and onDestroy removes both and stops the timer.
 */
package cn.rongcloud.rce.kit.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.common.manager.CacheManager;
import cn.rongcloud.common.manager.SettingUrlBean;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.lock.manager.LockManager;
import cn.rongcloud.rce.kit.lock.manager.PatternLockManager;
import cn.rongcloud.rce.kit.provider.ProviderConfig;
import cn.rongcloud.rce.kit.ui.BaseNoActionbarActivity;
import cn.rongcloud.rce.kit.ui.MainActivity;
import cn.rongcloud.rce.kit.ui.oa.RceWebViewActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.kit.ui.util.Utils;
import cn.rongcloud.rce.kit.ui.util.downtime.DownTimer;
import cn.rongcloud.rce.kit.ui.util.downtime.DownTimerListener;
import cn.rongcloud.rce.kit.ui.widget.PwdErrorDialog;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.sealmeeting.ui.widget.PromptDialog;
import cn.rongcloud.widget.ClearWriteEditText;
import cn.rongcloud.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseNoActionbarActivity implements AuthTask.LoginStateObserver, DownTimerListener {
    /**
     * Tag shared by the RceLog and Log calls in this activity.
     */
    private final String TAG = "wmzLogin";
    private LoadingDialog loadingDialog;
    private ClearWriteEditText accountClearWriteEditText;
    /**
     * Holds the cached account after onCreate and the typed account after each login or code
     * request. onConnectSuccess forwards it, together with pwd, to the first-login reset screen.
     */
    private String account = "";
    private String pwd = "";
    private ClearWriteEditText pwdClearWriteEditText;
    private ClearWriteEditText codeClearWriteEditText;
    private ImageView imageView;
    private Button loginButton;
    /**
     * Cleared when a login is submitted and set back to true only in onLoginFailure, so taps made
     * while a request is pending are ignored.
     */
    private boolean loginEnable = true;
    /**
     * Makes the local data wipe after an account lock run at most once per instance of this
     * activity.
     */
    private boolean cleanUp;
    private long serverConfigClickTime;//用户点击的时间
    private int serverConfigClickNum;//用户点击的次数
    private TextView forgetPwdTxt;
    private TextView signUpTxt;
    /**
     * Toggled by the agreement check icon. login refuses to submit while it is false.
     */
    boolean priviteSelect = false;
    /**
     * Selects which field isInputValid checks and what the forget link opens. It starts false,
     * which means code login.
     */
    Boolean passwordLogin = false;
    /**
     * isInputValid rejects code login while this is false.
     */
    Boolean codeSendSuccess = true;
    /**
     * Set when the server refuses a code request as too frequent. onTick leaves the label alone
     * while it is set, and onFinish clears it.
     */
    private boolean getCodeOverFrequnetly;

    /**
     * Shows one input group and hides the other, and clears the hidden field because login reads
     * and sends both the password and the code fields. The mode is stored first, so any validation
     * triggered from here already sees the new mode.
     */
    public void setPasswordLogin(Boolean passwordLogin) {
        this.passwordLogin = passwordLogin;
        if (passwordLogin) {
            findViewById(R.id.ly_password).setVisibility(View.VISIBLE);
            findViewById(R.id.ly_code).setVisibility(View.GONE);
            codeClearWriteEditText.setText("");
            forgetPwdTxt.setText("忘记密码");
            signUpTxt.setText("验证码登录");
        } else {
            findViewById(R.id.ly_password).setVisibility(View.GONE);
            findViewById(R.id.ly_code).setVisibility(View.VISIBLE);
            pwdClearWriteEditText.setText("");
            forgetPwdTxt.setText("收不到验证码");
            signUpTxt.setText("密码登录");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resets every stored version to zero in the dispatcher's database each time the screen is
        // created, before the layout is inflated.
        VersionHelper.setAllVersionZero(TaskManager.getInstance().getDispatcher().getDbHelper());
        RceLog.d(TAG, "onCreate");
        setContentView(R.layout.rce_activity_login);

        loginButton = findViewById(R.id.loginButton);
        // The field is declared next to the countdown code near the end of the class.
        verifyCodeTextView = findViewById(R.id.verifyCodeTextView);
        imageView = findViewById(R.id.imageView);
        // 对服务端配置进行点击
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long curTime = System.currentTimeMillis();
                if (curTime - serverConfigClickTime > 1000) {
                    serverConfigClickTime = curTime - 200;
                    serverConfigClickNum = 0;
                }
                Log.e(TAG, "onClick: " + (curTime - serverConfigClickTime) + "--" + serverConfigClickNum);
                if (serverConfigClickNum >= 2) {
                    serverConfigClickNum = 0;
                } else if (curTime - serverConfigClickTime <= 1000) {
                    serverConfigClickNum++;
                } else {
                    serverConfigClickNum = 0;
                }
                serverConfigClickTime = System.currentTimeMillis();
            }
        });
        // Every tap goes through onLoginClick, which submits with online status and the fixed
        // third-party extra.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginClick();
            }
        });
        this.accountClearWriteEditText = findViewById(R.id.loginAccount);
        pwdClearWriteEditText = findViewById(R.id.loginPwd);
        codeClearWriteEditText = findViewById(R.id.loginCode);
        Intent intent = getIntent();
        try {
            if (intent.getBooleanExtra(Const.RE_LOGIN, false)) {
                CacheTask.getInstance().clearAllCache();
                AuthTask.getInstance().clearLoginStateObserver();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 如果是被挤下线的用户，则清除本地缓存并提示
        if (intent.getBooleanExtra(Const.OTHER_CLIENT_LOGIN, false)) {
            CacheTask.getInstance().clearAllCache();

            final PromptDialog dialog = PromptDialog.newInstance(this, getString(R.string.login_on_other_device));
            dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    dialog.dismiss();
                }

                @Override
                public void onNegativeButtonClicked() {
                }
            });
            dialog.disableCancel();
            dialog.setCancelable(false);
            dialog.show();
        }

        // Removed again in onPause when finishing and in onDestroy, so callbacks stop reaching a
        // closed screen.
        AuthTask.getInstance().addLoginStateObserver(this);
        if (!TextUtils.isEmpty(CacheTask.getInstance().getAccount())) {
            account = CacheTask.getInstance().getAccount();
        }
        if (account != null && accountClearWriteEditText != null) {
            accountClearWriteEditText.setText(account);
        }
        // Watchers are attached after the prefill, so the prefill itself does not recompute the
        // login button's enabled state.
        initClearEditTextListener();
        forgetPwdTxt = findViewById(R.id.tv_forget_password);
        signUpTxt = findViewById(R.id.tv_register_newuser);
        // In password mode this link opens the reset screen. In code mode it opens a web page
        // built from the cached entry keyed "failedReceiveVerificationCode", with the share action
        // hidden.
        forgetPwdTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordLogin) {
                    Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(LoginActivity.this, RceWebViewActivity.class);
                    SettingUrlBean h5Bean = CacheManager.getInstance().getH5Bean("failedReceiveVerificationCode");
                    intent.putExtra("hideShare", true);
                    intent.putExtra(Const.URL, h5Bean.getUrl());
                    intent.putExtra("title", h5Bean.getName());
                    startActivity(intent);
                }
            }
        });
        verifyCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleVerifyCodeClicked();
            }
        });
        // Each tap flips between password and code login through setPasswordLogin.
        signUpTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordLogin(!passwordLogin);
            }
        });
        // ********** 根据后台配置展示不同界面 ********** //
        //是否显示注册功能
        if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_REGISTRATION)) {
            signUpTxt.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            forgetPwdTxt.setLayoutParams(layoutParams);
        }
        //是否显示重置密码，不显示时另一个入口居中
        if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_SMS_ENABLE)) {
            forgetPwdTxt.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            signUpTxt.setLayoutParams(layoutParams);
        }

        // Created once. login shows it, and onConnectSuccess, onLoginFailure, onInactive and
        // onDestroy dismiss it.
        loadingDialog = LoadingDialog.create(this).setDetailLabel(getString(R.string.rce_logging));

        // Unregistered in onDestroy. EventBus rejects a subscriber without any @Subscribe method,
        // and onEventMainThread supplies one.
        EventBus.getDefault().register(this);
        // Opens the help page from the cached entry keyed "problems".
        findViewById(R.id.tv_issuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RceWebViewActivity.class);
                SettingUrlBean h5Bean = CacheManager.getInstance().getH5Bean("problems");
                intent.putExtra(Const.URL, h5Bean.getUrl());
                intent.putExtra("hideShare", true);
                intent.putExtra("title", h5Bean.getName());
                startActivity(intent);
            }
        });
        // Flips priviteSelect and swaps the icon between the checked and unchecked drawables.
        final ImageView iv_check = findViewById(R.id.iv_check);
        iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priviteSelect = !priviteSelect;
                iv_check.setImageResource(priviteSelect ? R.drawable.rc_login_check_select : R.drawable.rc_login_check);

            }
        });
        // Uses the cached "userAgreement" entry when its code is non-empty. Otherwise it falls
        // back to a built-in address and title.
        findViewById(R.id.iv_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RceWebViewActivity.class);
                SettingUrlBean h5Bean = CacheManager.getInstance().getH5Bean("userAgreement");
                if (h5Bean.getCode().isEmpty()) {
                    intent.putExtra(Const.URL, "http://h5.app.example/sys-nd/9.html");
                    intent.putExtra("title", "服务协议");
                } else {
                    intent.putExtra(Const.URL, h5Bean.getUrl());
                    intent.putExtra("title", h5Bean.getName());
                }
                intent.putExtra("hideShare", true);
                startActivity(intent);
            }
        });
        // Same fallback rule as the user agreement, using the "privacyPolicy" entry.
        findViewById(R.id.iv_private).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RceWebViewActivity.class);
                SettingUrlBean h5Bean = CacheManager.getInstance().getH5Bean("privacyPolicy");
                if (h5Bean.getCode().isEmpty()) {
                    intent.putExtra(Const.URL, "http://h5.app.example/sys-nd/10.html");
                    intent.putExtra("title", "隐私政策");
                } else {
                    intent.putExtra(Const.URL, h5Bean.getUrl());
                    intent.putExtra("title", h5Bean.getName());
                }
                intent.putExtra("hideShare", true);
                startActivity(intent);
            }
        });
        // Loads the link settings in the background. The cached list is replaced only by a
        // non-empty reply, so an empty or null result keeps the earlier list. Links tapped before
        // the reply arrives use whatever CacheManager already holds.
        CacheTask.getInstance().getSettingURL(new SimpleResultCallback<ArrayList<SettingUrlBean>>() {

            @Override
            public void onSuccessOnUiThread(ArrayList<SettingUrlBean> settingUrlBeans) {
                if (settingUrlBeans != null && !settingUrlBeans.isEmpty()) {
                    CacheManager.getInstance().settingH5List = settingUrlBeans;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, so the keyboard stays hidden when the user returns to this
        // screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void cooperateWithSoftInput(final Activity activity) {
        final ViewGroup contentView = activity.findViewById(android.R.id.content);
        View rootView = contentView.getChildAt(0);
        if (!(rootView instanceof ScrollView)) {
            return;
        }
        final ScrollView scrollView = (ScrollView) rootView;
        final View targetView = scrollView.findViewById(R.id.target);
        if (targetView == null) {
            return;
        }
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int originalContentHeight;
            private int preContentHeight;
            private int originalTargetVisibleBottom;

            @Override
            public void onGlobalLayout() {
                int currentContentHeight = contentView.getHeight();
                // 首次调用，不做处理，仅记录高度
                if (preContentHeight == 0) {
                    preContentHeight = currentContentHeight;
                    return;
                }
                // 高度没变化，不做处理
                if (preContentHeight == currentContentHeight) {
                    return;
                }
                // 高度首次变化，不做处理，仅记录高度
                if (originalContentHeight == 0) {
                    originalContentHeight = currentContentHeight;
                    preContentHeight = currentContentHeight;
                    originalTargetVisibleBottom = getViewVisibleBottom(targetView);
                    return;
                }
                // 高度变小，软键盘弹出
                if (originalContentHeight - currentContentHeight > 0) {
                    properlyScroll();
                }
                preContentHeight = currentContentHeight;
            }

            private void properlyScroll() {
                int currentTargetVisibleBottom = getViewVisibleBottom(targetView);
                final int scrollDelta = originalTargetVisibleBottom - currentTargetVisibleBottom;
                if (scrollDelta == 0) {
                    return;
                }
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollBy(0, scrollDelta);
                    }
                }, 500);
            }

            private int getViewVisibleBottom(View view) {
                Rect rect = new Rect();
                view.getLocalVisibleRect(rect);
                return rect.bottom;
            }

        });
    }

    /**
     * Resets the pattern lock: it is allowed again, the error count goes to zero and the lock
     * state is set to 1. Navigation is left to onConnectSuccess.
     */
    @Override
    public void onLoginSuccess() {
        RceLog.d(TAG, "onLoginSuccess");
        unlock();
    }

    @Override
    public void onReLogin(final ITask.ReLoginType reloginType) {

    }

    /**
     * Picks the next screen once connected, and every branch finishes this activity.
     */
    @Override
    public void onConnectSuccess() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        RceLog.d(TAG, "onConnectSuccess");
        // The record is read before saveLoginRecord, so the value reflects whether a login had
        // been saved before this one.
        boolean loginRecord = CacheTask.getInstance().isLoginRecord();
        CacheTask.getInstance().saveLoginRecord();
        int pwdSecurity = CacheTask.getInstance().getPwdSecurity();
        int configSecurity = FeatureConfigManager.getInstance().getPasswordSecurityLevel();

        // When both security levels are 0, the user must reset the password first, and the entered
        // credentials are passed along. For example, with pwdSecurity 0 and configSecurity 2 the
        // flow skips this branch.
        if (pwdSecurity == 0 && configSecurity == 0) {
            Intent intent = new Intent(LoginActivity.this, FirstLoginResetPwdActivity.class);
            intent.putExtra("login_oldPwd", pwd);
            intent.putExtra("login_account", account);
            startActivity(intent);
            finish();
            return;
        }


        // A first recorded login goes through LoadingDataActivity. Later logins go straight to
        // MainActivity.
        if (!loginRecord) {
            Intent intent = new Intent(this, LoadingDataActivity.class);
            startActivity(intent);
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo) {
        RceLog.d(TAG, "onLoginFailure : " + errorCode);
        loginEnable = true;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (errorCode.equals(RceErrorCode.USER_NOT_FOUND) || errorCode.equals(RceErrorCode.STAFF_NOT_FOUND)) {//账号不存在提示
            Utils.showErrorMessageToast(LoginActivity.this, getString(R.string.rce_account_input_again));
        } else if (errorCode.equals(RceErrorCode.USER_ACCOUNT_NEED_REGINER)) {
            Intent intent = new Intent(this, FisrtLoginAndReginerActivity.class);
            intent.putExtra("phone", accountClearWriteEditText.getText().toString());
            intent.putExtra("code", codeClearWriteEditText.getText().toString());
            startActivity(intent);
        } else if (errorCode.equals(RceErrorCode.USER_ACCOUNT_LOCKED)) {  //账号锁定
            // The value is treated as milliseconds. For example, 45000 gives 45 and uses the
            // seconds text. 150000 gives 150 seconds, which is 2 minutes after integer division,
            // and uses the minutes text.
            long unlockExpiredTime = loginInfo.getUnlockExpiredTime();
            String errorMesg;
            long second = unlockExpiredTime / 1000;
            if (second < 60) {
                errorMesg = getString(R.string.rce_pwd_errors) + second + getString(R.string.rce_pwd_unlock_time_second);
            } else {
                long time = second / 60;
                errorMesg = getString(R.string.rce_pwd_errors) + time + getString(R.string.rce_pwd_unlock_time);
            }
            showErrorMessageDialog(getString(R.string.rce_pwd_know), errorMesg, true);
            // When the lock-account feature is on, the first lock wipes all local files and
            // databases. cleanUp keeps later locks from repeating the wipe.
            boolean isLockeAccount = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_LOCK_ACCOUNT);
            if (!cleanUp && isLockeAccount) {
                cleanAppData();
                cleanUp = true;
            }
        } else if (errorCode.equals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH)) {  //用户名密码不匹配，是否需要锁定账号
            // retryCount stays -1 when no info arrives. A count of 2 or 3 shows the dialog with
            // the count. A count of 1 picks its wording from the lock feature. Any other value,
            // such as 0, -1 or 5, falls through to the generic toast.
            long retryCount = -1;
            if (loginInfo != null) {
                retryCount = loginInfo.getRetryCount();
            }
            if (retryCount < 4 && retryCount > 1) {
                showErrorMessageDialog(getString(R.string.rce_pwd_input_again), getString(R.string.rce_pwd_locked) + retryCount + getString(R.string.rce_pwd_retry_time), false);
            } else if (retryCount == 1) {
                boolean isLockeAccount = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_LOCK_ACCOUNT);
                String retryTimeText = this.getString(isLockeAccount ? R.string.rce_pwd_1_retry_time : R.string.rce_pwd_retry_time);
                showErrorMessageDialog(getString(R.string.rce_pwd_input_again), getString(R.string.rce_pwd_locked) + retryCount + retryTimeText, false);
            } else {
                Utils.showErrorMessageToast(this, getString(R.string.rce_pwd_account_error));
            }
        } else if (errorCode.equals(RceErrorCode.DEVICES_LOCKED)) {
            Toast.makeText(this, R.string.rce_account_is_locked, Toast.LENGTH_SHORT).show();
        } else if (errorCode.equals(RceErrorCode.MISC_FAILURE)) {
            Toast.makeText(this, R.string.rce_network_exception, Toast.LENGTH_SHORT).show();
        } else {
            Utils.showErrorMessageToast(this, ProviderConfig.getReminderMessage(errorCode, this));
        }
    }

    /**
     * Called for a disabled account. It shows the disabled-user reminder and closes the loading
     * dialog.
     */
    @Override
    public void onInactive() {
        Utils.showErrorMessageToast(this, ProviderConfig.getReminderMessage(RceErrorCode.USER_DISABLED, this));
        loadingDialog.dismiss();
    }

    /**
     * Deletes the app's private files first, then every database listed by the context.
     */
    private void cleanAppData() {
        cleanFiles();
        cleanDatabases();
    }

    /**
     * deleteDatabase also removes the database's journal files. Each result is logged, and a
     * failure does not stop the loop.
     */
    private void cleanDatabases() {
        String[] databaseNames = databaseList();
        if (databaseNames != null) {
            for (String name : databaseNames) {
                boolean isDeleted = deleteDatabase(name);
                RceLog.e(TAG, "deleteDatabase: " + isDeleted + ", database: " + name);
            }
        }
    }

    /**
     * deleteFile only removes plain files, so any entry that still exists afterwards, such as a
     * subdirectory, is removed recursively.
     */
    private void cleanFiles() {
        String[] fileNames = fileList();
        if (fileNames != null) {
            File filesDir = getFilesDir();
            for (String fileName : fileNames) {
                deleteFile(fileName);
                File file = new File(filesDir, fileName);
                if (file.exists()) {
                    deleteRecursive(file);
                }
            }
        }
    }

    /**
     * Depth-first: children are deleted before their parent, since File.delete fails on a
     * directory that isn't empty.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            for (File child : files) {
                deleteRecursive(child);
            }
        }

        boolean isDeleted = fileOrDirectory.delete();
        RceLog.e(TAG, "delete: " + isDeleted + ", file: " + fileOrDirectory);
    }

    /**
     * The extra is both cached and sent with the login request.
     */
    private void onLoginClick() {
        login(LoginStatus.LOGIN_STATUS.online, "3rd_auths");
    }

    private void unlock() {
        PatternLockManager.setIsAllowed(this, true);
        PatternLockManager.setErrorCount(this, 0);
        LockManager.getInstance().setLockState(1);
    }

    /**
     * Checks loginEnable first and the agreement second. Submission is locked only after both
     * pass, so a refused tap leaves the button usable. The outcome arrives through the observer
     * callbacks.
     */
    private void login(LoginStatus.LOGIN_STATUS loginStatus, String otherPartExtra) {
        if (!loginEnable) {
            return;
        }
        if (!priviteSelect) {
            Utils.showErrorMessageToast(this, "请阅读并同意《用户协议》及《隐私政策》");
            return;
        }
        loginEnable = false;

        loadingDialog.show();
        // All three fields are read whatever the mode, and setPasswordLogin keeps the hidden one
        // empty.
        account = accountClearWriteEditText.getText();
        pwd = pwdClearWriteEditText.getText();
        String codeStr = codeClearWriteEditText.getText();
        RceLog.d(TAG, "login account " + account);
        // Cached before the request is sent.
        CacheTask.getInstance().cache3rdAuthExtra(otherPartExtra);
        AuthTask.getInstance().login(account, pwd, codeStr, otherPartExtra, loginStatus);
    }

    private void login(LoginStatus.LOGIN_STATUS loginStatus) {
        if (!loginEnable) {
            return;
        }
        loginEnable = false;

        loadingDialog.show();
        account = accountClearWriteEditText.getText();
        pwd = pwdClearWriteEditText.getText();
        RceLog.d(TAG, "login account " + account);
        AuthTask.getInstance().login(account, pwd, null, "", loginStatus);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Detaches early once the activity is finishing, so a late callback can't start screens
        // from a closing activity.
        if (isFinishing()) {
            AuthTask.getInstance().removeLoginStateObserver(this);
        }
    }

    @Override
    protected void onDestroy() {
        RceLog.d(TAG, "onDestroy");
        // Stopping the timer keeps onTick and onFinish from touching this activity's views after
        // it is gone.
        super.onDestroy();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        AuthTask.getInstance().removeLoginStateObserver(this);
        if (timer != null) {
            timer.stopDown();
        }
    }

    /**
     * Each of the three fields recomputes the login button's enabled state on every change,
     * without toasts.
     */
    private void initClearEditTextListener() {
        accountClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginButton.setEnabled(isInputValid(false));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Clearing the account also clears the password.
        accountClearWriteEditText.addTextClearListener(new ClearWriteEditText.OnTextClearListener() {
            @Override
            public void onTextClear(View view) {
                pwdClearWriteEditText.setText("");
            }
        });

        pwdClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginButton.setEnabled(isInputValid(false));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginButton.setEnabled(isInputValid(false));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Requires a non-empty account. Password mode then needs at least 6 characters, so "abc12"
     * fails and "abc123" passes. Code mode needs codeSendSuccess and at least 4 characters.
     * needToast only affects the account and password messages, and the code checks fail silently.
     */
    private boolean isInputValid(boolean needToast) {
        if (TextUtils.isEmpty(accountClearWriteEditText.getText())) {
            if (needToast) {
                Utils.showErrorMessageToast(this, getString(R.string.rce_login_user_name_invalid));
            }

            return false;
        }
        if (passwordLogin) {
            if (pwdClearWriteEditText.getText().length() < 6) {
                if (needToast) {
                    Utils.showErrorMessageToast(this, getString(R.string.rce_login_password_invalid));
                }
                return false;
            }
        } else {
            if (!codeSendSuccess) {
                return false;
            }
            if (codeClearWriteEditText.getText().length() < 4) {
                return false;
            }
        }

        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event.LoginStatusEvent event) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reaches here only for touches no view consumed. On finger-up with a focused view, the
        // keyboard is hidden and the event is consumed with the hide call's result.
        if (getCurrentFocus() != null && event.getAction() == MotionEvent.ACTION_UP) {
            InputMethodManager manager = ((InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE));
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        return super.onTouchEvent(event);
    }

    /**
     * The dialog is posted through the login button so it is shown on the UI thread after the
     * current callback. It cannot be cancelled, and its positive button opens password reset. When
     * dismissOnNegative is true, the negative button dismisses it and clears the password.
     * Otherwise, the negative button clears the password and toggles the keyboard without
     * dismissing the dialog here.
     */
    private void showErrorMessageDialog(final String optionName, final String title, final boolean dismissOnNegative) {
        findViewById(R.id.loginButton).post(new Runnable() {
            @Override
            public void run() {
                final PwdErrorDialog pwdErrorDialog = new PwdErrorDialog(LoginActivity.this);
                pwdErrorDialog.setTitle(title);
                pwdErrorDialog.setLeftTip(optionName);

                pwdErrorDialog.setButtonClickedListener(new PwdErrorDialog.OnButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        // The positive button starts the reset screen without dismissing this
                        // dialog.
                        Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        if (dismissOnNegative) {
                            pwdErrorDialog.dismiss();
                            pwdClearWriteEditText.setText("");
                        } else {
                            pwdClearWriteEditText.setText("");
                            forceSoftInputOut();
                        }
                    }
                });

                pwdErrorDialog.setCancelable(false);
                pwdErrorDialog.show();
            }
        });
    }

    /**
     * Toggles the keyboard: it is shown if hidden and hidden if shown, with HIDE_NOT_ALWAYS as the
     * hide flag.
     */
    private void forceSoftInputOut() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    TextView verifyCodeTextView;
    /**
     * Replaced on each code request. onDestroy stops the latest one.
     */
    private DownTimer timer;

    /**
     * An account and a network connection are required. The 60-second countdown starts before the
     * request goes out, so the button locks at once. On USER_NOT_FOUND the countdown stops, the
     * label resets and the button is clickable again. On over-frequency, the tick labels are
     * suppressed until the timer finishes.
     */
    private void handleVerifyCodeClicked() {

        account = accountClearWriteEditText.getText();
        if (TextUtils.isEmpty(account)) {
            Utils.showErrorMessageToast(this, getString(R.string.rce_enter_account_please));
            return;
        }
        // Checked before the timer starts, so an offline tap shows an error and leaves the button
        // clickable.
        if (Utils.isNetWorkAvailable(this)) {
            // A new timer is created and started for each request, with this activity as its
            // listener.
            timer = new DownTimer();
            timer.setListener(this);
            timer.startDown(60 * 1000);
            AuthTask.getInstance().requestCode(account, "login", new SimpleResultCallback<String>() {
                @Override
                public void onSuccessOnUiThread(String s) {
                    codeSendSuccess = true;
                }

                @Override
                public void onFailOnUiThread(final RceErrorCode errorCode) {
                    super.onFailOnUiThread(errorCode);
                    codeSendSuccess = true;
                    Utils.showErrorMessageToast(LoginActivity.this, ProviderConfig.getReminderMessage(errorCode, LoginActivity.this));
                    if (errorCode.equals(RceErrorCode.USER_NOT_FOUND)) {
                        timer.stopDown();
                        setVerifyCodeEnable(true);
                        verifyCodeTextView.setText(R.string.rce_send_code);
                    } else if (RceErrorCode.USER_SEND_CODE_OVER_FREQUENCY.equals(errorCode)) {
                        getCodeOverFrequnetly = true;
                        setVerifyCodeEnable(false);
                        verifyCodeTextView.setText(R.string.rce_verify_code_get_again);
                    }
                }
            });
        } else {
            Utils.showErrorMessageToast(this, getString(R.string.rce_group_network_error));
        }
    }

    /**
     * millisUntilFinished is the remaining time in milliseconds and is shown in whole seconds. For
     * example, 45300 becomes 45. Each tick disables clicking again, unless the over-frequency flag
     * has taken over the label.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        if (getCodeOverFrequnetly) {
            return;
        }
        long time = millisUntilFinished / 1000;

        // The format string receives whole remaining seconds.
        String countDownTime = String.format(getResources().getString(R.string.rce_time_count_down), time);

        verifyCodeTextView.setText(getString(R.string.rce_verify_code_get_again) + countDownTime);
        setVerifyCodeEnable(false);
    }

    /**
     * The code button becomes clickable again here and on USER_NOT_FOUND. This is the only place
     * the over-frequency flag is cleared.
     */
    @Override
    public void onFinish() {
        verifyCodeTextView.setText(R.string.rce_verify_code_get_again);
        setVerifyCodeEnable(true);
        getCodeOverFrequnetly = false;
    }

    /**
     * Changes only clickability, not the enabled state or the look of the label.
     */
    private void setVerifyCodeEnable(boolean clickEnable) {
        verifyCodeTextView.setClickable(clickEnable);
    }

}
