/*
 * An activity that only runs its base class's creation step; it sets no layout and handles no
 * input.
 */
package cn.rongcloud.group.groupmanage;

import android.os.Bundle;

import cn.rongcloud.base.BaseActivity;

public class MeetingPermissionSelectActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
