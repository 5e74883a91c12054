// Stand-in for the call module's call screen (calls/RTC are not rebuilt): the peer or group and a hang-up button;
// the call session holds who is called and whether with video.
package cn.rongcloud.rce.kit.ui.call;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.calllib.RongCallClient;

public class SingleCallActivity extends Activity {

    static final String EXTRA_TARGET_ID = "targetId";
    static final String EXTRA_VIDEO = "video";
    static final String EXTRA_USER_IDS = "userIds";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getBooleanExtra(EXTRA_VIDEO, false) ? "视频通话" : "语音通话");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        String targetId = getIntent().getStringExtra(EXTRA_TARGET_ID);
        // This call client only records a session under a random id; unlike the RongCloud call
        // library, it carries no audio or video.
        final String callId = RongCallClient.getInstance().startCall(targetId,
                getIntent().getStringArrayListExtra(EXTRA_USER_IDS), getIntent().getBooleanExtra(EXTRA_VIDEO, false));
        TextView peer = new TextView(this);
        peer.setText(targetId);
        layout.addView(peer);
        Button hangUp = new Button(this);
        hangUp.setText("挂断");
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongCallClient.getInstance().hangUpCall(callId);
                finish();
            }
        });
        layout.addView(hangUp);
        setContentView(layout);
    }
}
