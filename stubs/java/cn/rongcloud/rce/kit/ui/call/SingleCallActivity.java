// Stand-in for the call module's one-to-one call screen (calls/RTC are not rebuilt): the peer and a hang-up button.
package cn.rongcloud.rce.kit.ui.call;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SingleCallActivity extends Activity {

    static final String EXTRA_TARGET_ID = "targetId";
    static final String EXTRA_VIDEO = "video";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getBooleanExtra(EXTRA_VIDEO, false) ? "视频通话" : "语音通话");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView peer = new TextView(this);
        peer.setText(getIntent().getStringExtra(EXTRA_TARGET_ID));
        layout.addView(peer);
        Button hangUp = new Button(this);
        hangUp.setText("挂断");
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(hangUp);
        setContentView(layout);
    }
}
