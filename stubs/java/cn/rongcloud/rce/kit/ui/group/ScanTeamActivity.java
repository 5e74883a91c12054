// Stand-in for the QR-scanning camera screen (not rebuilt): the decoded text is typed in place of the camera.
package cn.rongcloud.rce.kit.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;

/**
 * Joining a team by scanning its QR code. The camera scanner is not rebuilt: the text a scan would
 * decode is typed in, and "done" answers RESULT_OK with it in the extra "result".
 */
public class ScanTeamActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText decoded = new EditText(this);
        decoded.setId(R.id.rce_scan_team_text);
        decoded.setHint(R.string.rce_scan_team_hint);
        Button done = new Button(this);
        done.setId(R.id.rce_scan_team_done);
        done.setText(R.string.rce_scan_team_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("result", decoded.getText().toString().trim()));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(decoded);
        layout.addView(done);
        setContentView(layout);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_scan_team_title);
    }
}
