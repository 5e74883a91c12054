/*
 * First-login screen that takes a nickname and lets the user choose one of three option cards,
 * then either forwards the sign-up data to the team join form or registers a visitor. initView
 * finds the card views and wires each card's click to set selectType and restyle all three cards.
 * It also ties the button's enabled state to the nickname field, and ends by clicking the use
 * card, so that card starts out selected. visitAddAction reads selectType together with the phone
 * and code extras of the launching intent, which are null if that intent lacks them.
 */
package cn.rongcloud.rce.kit.ui.login;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseNoActionbarActivity;
import cn.rongcloud.rce.kit.ui.group.JoinTeamActivity;
import cn.rongcloud.rce.kit.ui.util.Utils;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.widget.ClearWriteEditText;

public class FisrtLoginAndReginerActivity extends BaseNoActionbarActivity {
    ClearWriteEditText accountClearWriteEditText;
    Button loginButton;
    /**
     * Chosen card: 0 for the group card, 1 for the create card, 2 for the use card. Only 0 changes
     * what visitAddAction does, so 1 and 2 both register a visitor.
     */
    int selectType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_first_login);
        initView();
    }

    void initView() {
        accountClearWriteEditText = findViewById(R.id.loginAccount);
        loginButton = findViewById(R.id.loginButton);

        TextView tv_name = findViewById(R.id.tv_name);

        setTextViewStyles(tv_name);

        RelativeLayout rl_group = findViewById(R.id.rl_group);
        // Selects the group card for now, but the performClick at the end of initView moves the
        // selection to the use card before the screen is shown.
        rl_group.setSelected(true);

        ImageView iv_group = findViewById(R.id.iv_group);
        ImageView iv_group_select = findViewById(R.id.iv_group_select);
        TextView tv_group = findViewById(R.id.tv_group);
        TextView tv_group_detail = findViewById(R.id.tv_group_detail);


        RelativeLayout rl_create = findViewById(R.id.rl_create);

        ImageView iv_create = findViewById(R.id.iv_create);
        ImageView iv_create_select = findViewById(R.id.iv_create_select);
        TextView tv_create = findViewById(R.id.tv_create);
        TextView tv_create_detail = findViewById(R.id.tv_create_detail);

        RelativeLayout rl_use = findViewById(R.id.rl_use);

        ImageView iv_use = findViewById(R.id.iv_use);
        ImageView iv_use_select = findViewById(R.id.iv_use_select);
        TextView tv_use = findViewById(R.id.tv_use);
        TextView tv_use_detail = findViewById(R.id.tv_use_detail);


        // Each of the three card listeners sets the full state of all three cards rather than
        // toggling one, so the result never depends on the earlier selection. The chosen card gets
        // its _select image, a visible check mark, a dark title and green detail text; the other
        // two get their plain image, no check mark and grey text.
        findViewById(R.id.rl_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType = 0;
                rl_group.setSelected(true);
                rl_create.setSelected(false);
                rl_use.setSelected(false);

                iv_group.setImageResource(R.drawable.rcr_first_login_three_select);
                iv_create.setImageResource(R.drawable.rcr_first_login_one);
                iv_use.setImageResource(R.drawable.rcr_first_login_two);

                iv_group_select.setVisibility(View.VISIBLE);
                iv_create_select.setVisibility(View.GONE);
                iv_use_select.setVisibility(View.GONE);

                tv_group.setTextColor(0xFF293830);
                tv_create.setTextColor(0xFF767676);
                tv_use.setTextColor(0xFF767676);
                tv_group_detail.setTextColor(0xFF18593F);
                tv_create_detail.setTextColor(0xFF767676);
                tv_use_detail.setTextColor(0xFF767676);
            }
        });

        findViewById(R.id.rl_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType = 2;
                rl_group.setSelected(false);
                rl_create.setSelected(false);
                rl_use.setSelected(true);

                iv_group.setImageResource(R.drawable.rcr_first_login_three);
                iv_create.setImageResource(R.drawable.rcr_first_login_one);
                iv_use.setImageResource(R.drawable.rcr_first_login_two_select);

                iv_group_select.setVisibility(View.GONE);
                iv_create_select.setVisibility(View.GONE);
                iv_use_select.setVisibility(View.VISIBLE);

                tv_group.setTextColor(0xFF767676);
                tv_create.setTextColor(0xFF767676);
                tv_use.setTextColor(0xFF293830);
                tv_group_detail.setTextColor(0xFF767676);
                tv_create_detail.setTextColor(0xFF767676);
                tv_use_detail.setTextColor(0xFF18593F);
            }
        });
        findViewById(R.id.rl_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType = 1;
                rl_group.setSelected(false);
                rl_create.setSelected(true);
                rl_use.setSelected(false);

                iv_group.setImageResource(R.drawable.rcr_first_login_three);
                iv_create.setImageResource(R.drawable.rcr_first_login_one_select);
                iv_use.setImageResource(R.drawable.rcr_first_login_two);

                iv_group_select.setVisibility(View.GONE);
                iv_create_select.setVisibility(View.VISIBLE);
                iv_use_select.setVisibility(View.GONE);

                tv_group.setTextColor(0xFF767676);
                tv_create.setTextColor(0xFF293830);
                tv_use.setTextColor(0xFF767676);
                tv_group_detail.setTextColor(0xFF767676);
                tv_create_detail.setTextColor(0xFF18593F);
                tv_use_detail.setTextColor(0xFF767676);
            }
        });


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visitAddAction();
            }
        });

        // Only onTextChanged does work. The button is re-checked on every edit and is enabled
        // exactly when the nickname field is non-empty.
        accountClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                loginButton.setEnabled(isInputValid(false));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The simulated click runs the use-card listener, so the screen starts with selectType 2
        // and the use card styled as selected, which overrides the group selection set above.
        findViewById(R.id.rl_use).performClick();
    }

    void visitAddAction() {
        // ClearWriteEditText.getText is assigned straight to a String here, unlike the Editable of
        // a platform EditText.
        final String nickname = accountClearWriteEditText.getText();

        String phone = getIntent().getStringExtra("phone");
        String code = getIntent().getStringExtra("code");
        // The join card goes on to the team's join form with the sign-up data; the others sign up a visitor.
        if (selectType == 0) {
            Intent intent = new Intent(this, JoinTeamActivity.class);
            intent.putExtra("name", nickname);
            intent.putExtra("phone", phone);
            intent.putExtra("code", code);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so pressing back on the join form
            // does not return here.
            finish();
            return;
        }

        // Visitor sign-up sends the nickname, phone and code. Both callbacks run on the UI thread,
        // so they can finish the activity and show a toast directly.
        AuthTask.getInstance().visitorsAddRequestCode(nickname, phone, code, new SimpleResultCallback<LoginInfo>() {
            @Override
            public void onSuccessOnUiThread(LoginInfo registerInfo) {
                // On success this screen just closes, which reveals whatever activity lies beneath
                // it.
                finish();
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                // Every failure shows the error toast. A USER_CODE_LOGIN_CODE error also closes
                // the screen first, and the toast still uses this activity as its context.
                if (errorCode.equals(RceErrorCode.USER_CODE_LOGIN_CODE)) {
                    finish();
                }
                Utils.showErrorMessageToast(FisrtLoginAndReginerActivity.this, errorCode.getMessage());
            }
        });
    }

    private boolean isInputValid(boolean isShowToast) {
        // Any non-empty text passes, including text made only of spaces, because TextUtils.isEmpty
        // checks length only.
        if (!TextUtils.isEmpty(accountClearWriteEditText.getText())) {
            return true;
        }
        return false;
    }

    // Paints the text with a horizontal colour gradient across its measured width
    private void setTextViewStyles(TextView tv) {
        // With CLAMP the end colours carry on past the measured width, for example when the view
        // is wider than its text. Text set later keeps the span measured at this call.
        float width = tv.getPaint().measureText(tv.getText().toString());
        float height = tv.getPaint().getTextSize();
        LinearGradient shader = new LinearGradient(0, 0, width, 0, 0xFF2D7650, 0xFF28372F, Shader.TileMode.CLAMP);
        tv.getPaint().setShader(shader);
        tv.invalidate();
    }

    // Hides the soft keyboard when a touch ends outside of the focused input
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is handled here, and down and move events go to super. An activity's
        // onTouchEvent sees only touches that no child view consumed.
        if (getCurrentFocus() != null && event.getAction() == MotionEvent.ACTION_UP) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // For a handled ACTION_UP, super is skipped, and the return value says whether the
            // keyboard was actually hidden.
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
}
