// Stand-in for the meeting module's start-meeting screen (the maker's, not rebuilt; named only by the EventBus index).
package cn.rongcloud.sealmeeting.ui.activity.start;

import android.app.Activity;

public class StartMeetingActivity extends Activity {
}
