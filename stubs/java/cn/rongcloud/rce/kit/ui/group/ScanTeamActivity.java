// Stand-in for the QR-scanning camera screen (not rebuilt): shows its title only.
package cn.rongcloud.rce.kit.ui.group;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;

/**
 * Joining a team by scanning its QR code. The camera scanner is not rebuilt: the screen shows its
 * title only.
 */
public class ScanTeamActivity extends BaseActivity {

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_scan_team_title);
    }
}
