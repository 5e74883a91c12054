/*
 * Lets a user join a team by typing or scanning a team code, or go on as a visitor. The
 * "hideEnter" extra picks the mode. When it is true, the visitor button is hidden and the
 * application uses the cached StaffInfo. When it is false, the application uses the name, phone
 * and code extras from the launching screen and, on success, opens ApplySuccessActivity with those
 * extras. A "scan" extra opens ScanTeamActivity at once, and its result fills the code field and
 * applies straight away.
 */
package cn.rongcloud.rce.kit.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.login.ApplySuccessActivity;
import cn.rongcloud.rce.kit.ui.util.Utils;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.widget.ClearWriteEditText;

/**
 * 加入团队
 */
public class JoinTeamActivity extends BaseActivity implements View.OnClickListener {
    ClearWriteEditText codeEdit;
    /**
     * Set from "hideEnter" in initView; jobTeamAction reads it to choose which application path to
     * run.
     */
    boolean enterJoin = false;
    /** The scanner answers RESULT_OK with the decoded team code in the extra "result". */
    static final int REQUEST_SCAN = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_team);
        initView();
        // Started to scan (the join options' scan row): the scanner opens at once.
        if (savedInstanceState == null && getIntent().getBooleanExtra("scan", false)) {
            startActivityForResult(new Intent(this, ScanTeamActivity.class), REQUEST_SCAN);
        }
    }

    void initView(){
        codeEdit = findViewById(R.id.et_code);
        findViewById(R.id.loginButton).setOnClickListener(this);
        findViewById(R.id.scanButton).setOnClickListener(this);
        findViewById(R.id.enterBytton).setOnClickListener(this);
        enterJoin = getIntent().getBooleanExtra("hideEnter",false);
        if (enterJoin) {
            findViewById(R.id.enterBytton).setVisibility(View.INVISIBLE);
        }
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables the join button only for codes longer than 4 characters: "1234" keeps it
                // disabled and "12345" enables it.
                findViewById(R.id.loginButton).setEnabled(codeEdit.getText().toString().length()>4);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle("加入团队");
        actionBar.setOptionVisible(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.loginButton) {

            jobTeamAction();

        } else if (v.getId() == R.id.scanButton) {

            startActivityForResult(new Intent(this, ScanTeamActivity.class), REQUEST_SCAN);

        } else if (v.getId() == R.id.enterBytton) {

            visitAddAction();

        }
    }

    /** A scanned team code is applied with as the join button does. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            // A scanned code applies immediately, without passing through the length rule that
            // gates the button.
            codeEdit.setText(data.getStringExtra("result"));
            jobTeamAction();
        }
    }

    /**
     * 申请加入组织
     */
    void jobTeamAction() {
        if (enterJoin) {
            String content = codeEdit.getText().toString();
            StaffInfo info =  CacheTask.getInstance().getMyStaffInfo();
            // Each field stays an empty string when no staff info is cached.
            String userName="", phone="", userId="";
            if (info!=null) {
                phone = info.getMobile();
                userName = info.getName();
                userId = info.getUserId();
            }
            // In this mode the fifth argument is null and the sixth is the cached user id. The
            // other mode reverses this, passing the code extra fifth and null sixth.
            OrganizationTask.getInstance().applyJoinCompany(content, userName, phone, null, null, userId, new SimpleResultCallback<Object>() {
                @Override
                public void onSuccessOnUiThread(Object result) {
                    ToastUtil.showToast("申请成功");
                    codeEdit.setText("");
                    // On success the field is cleared and the screen closes; failures leave it
                    // open with an error toast.
                    finish();
                }
                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    super.onFailOnUiThread(errorCode);
                    Utils.showErrorMessageToast(JoinTeamActivity.this,errorCode.getMessage());
                }
            });
        } else {
            String name = getIntent().getStringExtra("name");
            String phone = getIntent().getStringExtra("phone");
            String codes = getIntent().getStringExtra("code");
            String comCode = codeEdit.getText().toString();
            OrganizationTask.getInstance().applyJoinCompany(comCode, name, phone, null, codes, null, new SimpleResultCallback<Object>() {
                @Override
                public void onSuccessOnUiThread(Object codes) {
                    codeEdit.setText("");
                    finish();
                    // The success screen gets the same name, phone and code extras this screen was
                    // started with.
                    Intent intent = new Intent(JoinTeamActivity.this, ApplySuccessActivity.class);
                    intent.putExtra("name", getIntent().getStringExtra("name"));
                    intent.putExtra("phone", getIntent().getStringExtra("phone"));
                    intent.putExtra("code", getIntent().getStringExtra("code"));
                    startActivity(intent);
                }
                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    super.onFailOnUiThread(errorCode);
                    // This specific error closes the screen as well as showing its message; other
                    // errors only show the toast.
                    if(errorCode.equals(RceErrorCode.USER_CODE_LOGIN_CODE)){
                        finish();
                    }
                    Utils.showErrorMessageToast(JoinTeamActivity.this,errorCode.getMessage());
                }
            });
        }
    }

    /**
     * 暂不加入
     */
    void visitAddAction(){
        // Delegates to the static overload with this activity, so the extras come from this
        // screen's own intent.
        visitAddAction(this);
    }

    /**
     * Goes on as a visitor with the screen's extras name, phone and code, then finishes it; the
     * sign-up's success screen does the same.
     */
    public static void visitAddAction(final Activity activity){

        // Extras that were not passed arrive as null and are sent on unchanged.
        String name = activity.getIntent().getStringExtra("name");
        String phone = activity.getIntent().getStringExtra("phone");
        String code = activity.getIntent().getStringExtra("code");

        AuthTask.getInstance().visitorsAddRequestCode(name, phone,
                code, new SimpleResultCallback<LoginInfo>() {
                    @Override
                    public void onSuccessOnUiThread(LoginInfo codes) {

                        // On success the screen finishes, so Back does not return to the join
                        // prompt. The login screen underneath goes on to the first sync and the
                        // main screen once the visitor is connected.
                        activity.finish();
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        super.onFailOnUiThread(errorCode);
                        // On failure the activity stays open and only the error message is shown.
                        Utils.showErrorMessageToast(activity,errorCode.getMessage());
                    }
                });
    }

}
