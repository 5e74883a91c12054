// Stand-in for the call module's group-call member picker (calls/RTC are not rebuilt): a titled empty screen.
package cn.rongcloud.rce.kit.ui.call.conference;

import android.app.Activity;
import android.os.Bundle;

public class ConferenceCallSelectMemberActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择成员");
    }
}
