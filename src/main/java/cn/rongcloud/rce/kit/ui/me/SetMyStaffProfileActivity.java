/*
 * Once the base screen is built, the detail layout is inflated into the base's detailInfoLayout
 * and filled from the base's staffInfo.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.os.Bundle;
import android.view.View;

import cn.rongcloud.rce.kit.R;

/**
 * The own profile of a staff user: the portrait row of the base screen and the detail rows below it.
 */
public class SetMyStaffProfileActivity extends SetMyBaseProfileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With attachToRoot true, inflate adds the rows to detailInfoLayout and returns that
        // container itself. So detail is detailInfoLayout, not the new rows' own root.
        View detail = getLayoutInflater().inflate(R.layout.rce_layout_personal_detail, detailInfoLayout, true);
        displayViewByStaffInfo(staffInfo, detail);
    }
}
