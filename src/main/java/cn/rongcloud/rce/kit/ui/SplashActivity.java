/*
 * Launcher that gates start-up on the consent stored in the "protocol" preferences, then waits for
 * RceApp's config sync. If consent is already stored, it registers with RceApp at once. Otherwise
 * the dialog's agree button stores consent, runs initThirdTwo so the app's setup happens now, and
 * then registers. On success the cached login decides between MainActivity and LoginActivity; on
 * failure a retry is offered. onDestroy detaches the listener so RceApp stops calling back into a
 * finished screen.
 */
package cn.rongcloud.rce.kit.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rongcloud.MeetingLibApp;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.RceApp;
import cn.rongcloud.rce.kit.provider.ProviderConfig;
import cn.rongcloud.rce.kit.ui.login.LoginActivity;
import cn.rongcloud.rce.kit.ui.oa.RceWebViewActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.TaskManager;

/**
 * Launcher. On the first start it asks for consent to the user agreement and privacy policy; then,
 * once the app's config sync is done, it opens MainActivity if the cached login still holds, else
 * LoginActivity.
 */
public class SplashActivity extends BaseNoActionbarActivity implements TaskManager.SyncConfigCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_splash);
        // Same preference file and key that RceApp.initThirdTwo checks, so both agree on whether
        // consent was given.
        if (getSharedPreferences("protocol", MODE_PRIVATE).getString("confirmProtocol", null) == null) {
            showProtocolDialog();
        } else {
            ((RceApp) getApplication()).setConfigListener(this);
        }
    }

    private void showProtocolDialog() {
        View view = getLayoutInflater().inflate(R.layout.rce_dialog_protocol, null);
        view.findViewById(R.id.tv_user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user agreement in the in-app web view; the dialog stays up behind it.
                openPage("http://h5.app.example/sys-nd/9.html", getString(R.string.rce_user_agreement));
            }
        });
        view.findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage("http://h5.app.example/sys-nd/10.html", getString(R.string.rce_privacy_policy));
            }
        });
        // The dialog cannot be cancelled, so Back or an outside tap cannot dismiss it; only agree
        // or disagree leaves it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.rce_protocol_title)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.rce_protocol_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before initThirdTwo runs, because that method returns early while
                        // the key is absent; only the key's presence is tested.
                        getSharedPreferences("protocol", MODE_PRIVATE).edit().putString("confirmProtocol", "1").apply();
                        // Runs the consent-gated setup now, which starts the config sync with
                        // RceApp as the callback; the listener set next hears the result at once
                        // if it has already come.
                        MeetingLibApp.getApplication().initThirdTwo();
                        ((RceApp) getApplication()).setConfigListener(SplashActivity.this);
                    }
                })
                .setNegativeButton(R.string.rce_protocol_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining closes the launcher without storing anything, so the dialog
                        // appears again on the next start.
                        finish();
                    }
                })
                .show();
    }

    private void openPage(String url, String title) {
        Intent intent = new Intent(this, RceWebViewActivity.class);
        intent.putExtra(Const.URL, url);
        intent.putExtra("title", title);
        // The page opens without its share action.
        intent.putExtra("hideShare", true);
        startActivity(intent);
    }

    @Override
    public void onSuccessSyncConfig() {
        // Success leads to a login with cached credentials; the callbacks run on the UI thread, so
        // they can start activities directly.
        AuthTask.getInstance().loginWithCache(new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                open(MainActivity.class);
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                open(LoginActivity.class);
            }
        });
    }

    @Override
    public void onFailSyncConfig(RceErrorCode errorCode) {
        // The dialog cannot be cancelled, so retry is the only way on; each failure shows a new
        // dialog with that code's reminder text.
        new AlertDialog.Builder(this)
                .setMessage(ProviderConfig.getReminderMessage(errorCode, this))
                .setCancelable(false)
                .setPositiveButton(R.string.rce_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry passes RceApp as the callback, so the outcome goes through
                        // RceApp's cache and on to this activity as its listener.
                        TaskManager.getInstance().syncConfigIfNeed((RceApp) getApplication());
                    }
                })
                .show();
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        // Finished so that Back from the next screen does not return to the splash.
        finish();
    }

    @Override
    protected void onDestroy() {
        ((RceApp) getApplication()).setConfigListener(null);
        super.onDestroy();
    }
}
