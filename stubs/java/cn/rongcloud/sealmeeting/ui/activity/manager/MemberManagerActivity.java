// Stand-in for the meeting module's member management screen (the maker's, not rebuilt; named only by the EventBus index).
package cn.rongcloud.sealmeeting.ui.activity.manager;

import android.app.Activity;

public class MemberManagerActivity extends Activity {
}
