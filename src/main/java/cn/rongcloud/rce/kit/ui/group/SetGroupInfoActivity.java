/*
 * Takes the member ids from the intent. On the create button it sends the trimmed name and those
 * ids to GroupTask.createGroup while a loading dialog shows. On success the new id and the name go
 * back to the caller and the screen closes. On failure the error message is toasted and the form
 * stays open for another try.
 */
package cn.rongcloud.rce.kit.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import cn.rongcloud.common.Const;
import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.widget.LoadingDialog;

import java.util.ArrayList;

/**
 * Names a new group of the "groupMembers" extra and creates it; answers RESULT_OK with the new
 * group's id (Const.TARGET_ID) and name (Const.NAME).
 */
public class SetGroupInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_set_group_info);
        // Read once; the click lambda captures this list, so every retry sends the same members.
        ArrayList<String> members = getIntent().getStringArrayListExtra("groupMembers");
        EditText nameEdit = findViewById(R.id.et_group_name);
        findViewById(R.id.btn_create_group).setOnClickListener(v -> {
            // Trimmed once. The same trimmed text is sent to createGroup and returned as
            // Const.NAME, e.g. " Team A " comes back as "Team A".
            String name = nameEdit.getText().toString().trim();
            // A new dialog is made per tap, and each callback dismisses the one created with it.
            LoadingDialog loadingDialog = LoadingDialog.create(this);
            loadingDialog.show();
            GroupTask.getInstance().createGroup(name, null, members, new SimpleResultCallback<String>() {
                @Override
                public void onSuccessOnUiThread(String groupId) {
                    loadingDialog.dismiss();
                    Intent data = new Intent();
                    data.putExtra(Const.TARGET_ID, groupId);
                    data.putExtra(Const.NAME, name);
                    // The result intent is set before finish so the caller receives the new
                    // group's id and name.
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    loadingDialog.dismiss();
                    ToastUtil.showToast(errorCode.getMessage());
                }
            });
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_group_set_info_title);
    }
}
