// Stand-in for the call module's one-to-one call screen (calls/RTC are not rebuilt): the peer and a hang-up button.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getBooleanExtra(EXTRA_VIDEO, false) ? "视频通话" : "语音通话");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        String targetId = getIntent().getStringExtra(EXTRA_TARGET_ID);
        final String callId = RongCallClient.getInstance().startCall();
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
