/*
 * Reuses the staff profile screen whole and only intercepts the result of the name screen.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.content.Intent;

import cn.rongcloud.rce.kit.ui.IntentRequestCode;
import cn.rongcloud.rce.kit.ui.util.Const;

/**
 * The own profile of a visitor; the rows hide what a visitor lacks (see displayViewByStaffInfo). The
 * name stored on the name screen (request USER_MODIFY_NAME) comes back through updateName.
 */
public class SetMyVisitorProfileActivity extends SetMyStaffProfileActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful USER_MODIFY_NAME result is handled here. The new name in Const.NAME is
        // drawn into detailInfoLayout. Every other result falls through to the staff screen's
        // handling.
        if (requestCode == IntentRequestCode.USER_MODIFY_NAME && resultCode == RESULT_OK) {
            updateName(intent.getStringExtra(Const.NAME), detailInfoLayout);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
