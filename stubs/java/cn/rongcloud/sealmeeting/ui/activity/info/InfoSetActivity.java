// Stand-in for the meeting module's profile setting screen (the maker's, not rebuilt; named only by the EventBus index).
package cn.rongcloud.sealmeeting.ui.activity.info;

import android.app.Activity;

public class InfoSetActivity extends Activity {
}
