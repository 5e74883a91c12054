/*
 * Runs the About screen: it shows the build version, opens cached web pages for the official
 * website, user agreement and privacy policy, and links to the version history. An update row
 * appears only when the launching intent carries a non-empty download URL. A hidden debug row is
 * unlocked by three quick taps handled in convertToDebug, which asks for confirmation and then
 * stores debug mode in CacheTask. reSetDebugLayout matches the row's visibility to that stored
 * flag on every resume and right after debug mode is enabled.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.common.BuildConfig;
import cn.rongcloud.common.manager.CacheManager;
import cn.rongcloud.common.manager.SettingUrlBean;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.oa.RceWebViewActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.widget.PromptDialog;

public class AboutActivity extends BaseActivity {
    //测试模式start
    private long[] mHints = new long[3];
    private View debugLine;
    private RelativeLayout debugRelativeLayout;
    //测试模式end
    private AppVersionInfo versionInfo;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_about);
        debugRelativeLayout = findViewById(R.id.rl_rce_debug);
        debugLine = findViewById(R.id.rce_divider_3);
        View newLine = findViewById(R.id.rce_divider_1);
        RelativeLayout updateVersion = findViewById(R.id.rl_rce_version);

        findViewById(R.id.rl_rce_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到H5
                Intent intent = new Intent(AboutActivity.this, RceWebViewActivity.class);
                // The URL and title come from the cached setting stored under this key, so the
                // page shown depends on what CacheManager holds at tap time.
                SettingUrlBean settingUrlBean = CacheManager.getInstance().getH5Bean("officialWebsite");
                intent.putExtra(Const.URL, settingUrlBean.getUrl());
                intent.putExtra("title", settingUrlBean.getName());
                startActivity(intent);
            }
        });

        findViewById(R.id.rce_version_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this,HistoryVersionInfoActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.rl_rce_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到H5
                Intent intent = new Intent(AboutActivity.this, RceWebViewActivity.class);
                SettingUrlBean settingUrlBean = CacheManager.getInstance().getH5Bean("userAgreement");
                intent.putExtra(Const.URL, settingUrlBean.getUrl());
                intent.putExtra("title", settingUrlBean.getName());
                // The agreement and privacy pages pass hideShare, but the website page does not.
                intent.putExtra("hideShare", true);
                startActivity(intent);
            }
        });

        findViewById(R.id.rl_rce_privite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到H5
                Intent intent = new Intent(AboutActivity.this, RceWebViewActivity.class);
                SettingUrlBean settingUrlBean = CacheManager.getInstance().getH5Bean("privacyPolicy");
                intent.putExtra(Const.URL, settingUrlBean.getUrl());
                intent.putExtra("title", settingUrlBean.getName());
                intent.putExtra("hideShare", true);
                startActivity(intent);
            }
        });

        String newVersionUrl = getIntent().getStringExtra("app_download_url");
        versionInfo  = (AppVersionInfo) getIntent().getSerializableExtra("app_download_version_info");
        // The update row and its divider stay hidden unless a download URL was passed in.
        if (!TextUtils.isEmpty(newVersionUrl)) {
            updateVersion.setVisibility(View.VISIBLE);
            newLine.setVisibility(View.VISIBLE);
            updateVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // If the URL was present but no version info was passed, the row is visible but
                   // a tap does nothing.
                   if(versionInfo != null ){
                       Intent intent = new Intent(AboutActivity.this,VersionUpdateActivity.class);
                       intent.putExtra("app_download_version_info", versionInfo);
                       startActivity(intent);
                   }
                }
            });
        }
        TextView versionCode = findViewById(R.id.tv_version_code);
        // Fills the placeholder in rce_about_version_info with the string from getVersionInfo.
        versionCode.setText(String.format(getResources().getString(R.string.rce_about_version_info),getVersionInfo()));

        //进入debug
        debugRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, DebugActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        // The flag is read again on every resume, not once in onCreate, so the row follows
        // whatever is stored when the screen comes back.
        reSetDebugLayout();
    }

    @Override public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.INVISIBLE);
        actionBar.setTitle(R.string.rce_me_about);
    }

    /**
     * Takes a View, matching a click handler signature, and counts taps by sliding a three-slot
     * window of timestamps.
     */
    public void convertToDebug(View view) {
        // Shifts the window left so the oldest tap drops out and the last slot is free for the new
        // one.
        System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
        mHints[mHints.length - 1] = SystemClock.uptimeMillis();
        // Fires when the oldest of the last three taps is at most 500 ms old. Taps at 1000, 1200
        // and 1400 give 1400 - 1000 = 400, which triggers; taps at 1000, 1300 and 1600 give 600,
        // which does not. The second uptime read can be a few milliseconds later than the stored
        // one.
        if (SystemClock.uptimeMillis() - mHints[0] <= 500) {//点击3次
            // If debug mode is already on, further triple taps do nothing.
            if (CacheTask.getInstance().isDebugMode()) {
                return;
            } else {
                PromptDialog.newInstance(this, "", getResources().getString(R.string.rce_about_opening_debug)).setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                    @Override public void onPositiveButtonClicked() {
                        CacheTask.getInstance().cacheDebugMode(true);
                        Toast.makeText(AboutActivity.this, R.string.rce_about_opened_debug, Toast.LENGTH_LONG).show();
                        // Shows the row at once instead of waiting for the next onResume.
                        reSetDebugLayout();
                    }

                    // Cancelling leaves debug mode off, and the taps stay recorded in mHints.
                    @Override public void onNegativeButtonClicked() {
                    }
                }).show();
            }
        }
    }

    private void reSetDebugLayout() {
        if (CacheTask.getInstance().isDebugMode()) {
            debugRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            debugRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The version name the app was built with, not read from the installed package.
     */
    private String getVersionInfo(){
        // Uses the BuildConfig imported from cn.rongcloud.common, not a BuildConfig from this kit
        // package.
        return BuildConfig.VERSION_NAME;

    }

}
