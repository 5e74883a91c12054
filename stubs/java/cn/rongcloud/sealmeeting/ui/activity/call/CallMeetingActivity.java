// Stand-in for the meeting module's in-meeting screen (the maker's, not rebuilt; named only by the EventBus index).
package cn.rongcloud.sealmeeting.ui.activity.call;

import android.app.Activity;

public class CallMeetingActivity extends Activity {
}
