// Stand-in for the meeting module's meeting settings screen (the maker's, not rebuilt; named only by the EventBus index).
package cn.rongcloud.sealmeeting.ui.activity.setting;

import android.app.Activity;

public class SettingActivity extends Activity {
}
