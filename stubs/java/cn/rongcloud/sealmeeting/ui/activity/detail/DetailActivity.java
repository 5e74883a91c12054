// Stand-in for the meeting module's meeting detail screen (the maker's, not rebuilt; named only by the EventBus index).
package cn.rongcloud.sealmeeting.ui.activity.detail;

import android.app.Activity;

public class DetailActivity extends Activity {
}
