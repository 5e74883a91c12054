// Stand-in for the meeting module's main screen (the maker's, not rebuilt; named only by the EventBus index).
package cn.rongcloud.sealmeeting.ui.activity.main;

import android.app.Activity;

public class MainActivity extends Activity {
}
