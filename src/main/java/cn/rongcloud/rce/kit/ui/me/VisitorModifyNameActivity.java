/*
 * Lets the user edit a name and save it: onCreate may pre-fill the field from the cached staff
 * info, and the action bar's right text calls save. save checks the name, sends the update, and on
 * success returns the name to the caller and closes. The trimmed name is both sent and returned,
 * so the caller gets exactly what was stored.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.kit.ui.util.Utils;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.UserTask;

/**
 * Opened from the name row of the own profile (extra main: the field starts with the own name). Save
 * stores a non-empty name through UserTask.updateVisitorName and returns it as Const.NAME.
 */
public class VisitorModifyNameActivity extends BaseActivity {
    private EditText nameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_modify_name);
        nameEditText = findViewById(R.id.et_modify_name);
        // The field is pre-filled only when the caller passes main=true; otherwise it starts
        // empty.
        if (getIntent().getBooleanExtra("main", false)) {
            nameEditText.setText(CacheTask.getInstance().getMyStaffInfo().getName());
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_modify_name_title);
        actionBar.setRightTextViewValue(getString(R.string.rce_modify_name_save));
        actionBar.getRightTextViewVisible().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Trimming first means input of only spaces counts as empty and is rejected. It also means
        // the stored name has no leading or trailing blanks: "  Li  " is sent and returned as
        // "Li".
        final String name = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.rce_modify_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The user id comes from CacheTask, so this updates the logged-in user's own name. On
        // failure the screen stays open after the error toast, so the user can edit and save
        // again.
        UserTask.getInstance().updateVisitorName(CacheTask.getInstance().getUserId(), name, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                // The result must be set before finish() for the caller to receive it in
                // onActivityResult.
                setResult(RESULT_OK, new Intent().putExtra(Const.NAME, name));
                finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                Utils.showErrorMessageToast(VisitorModifyNameActivity.this, errorCode.getMessage());
            }
        });
    }
}
