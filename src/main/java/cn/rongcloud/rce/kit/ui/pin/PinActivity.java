/*
 * Hosts one PinFragment in the fragment_container and builds a custom action bar with a title, a
 * back button and a text option. The fragment is added only on a fresh start. After a recreation
 * with saved state, the fragment manager restores the existing fragment, so adding it again would
 * stack a second copy. The back button hides the soft keyboard before finishing, and the option
 * text opens PinCreateActivity.
 */
package cn.rongcloud.rce.kit.ui.pin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;

public class PinActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_pin);

        if (null == savedInstanceState) {
            FragmentTransaction transaction =
                    getSupportFragmentManager().beginTransaction();
            PinFragment fragment = new PinFragment();
            transaction.add(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }

    @Override public void onCreateActionBar(ActionBar actionBar) {
        View optionActionBar = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        TextView title = optionActionBar.findViewById(R.id.tv_custom_nav_title);
        View optionImgBtn = optionActionBar.findViewById(R.id.imgbtn_custom_nav_option);
        // The layout's image option button is hidden, and the text option set up below is shown in
        // its place.
        optionImgBtn.setVisibility(View.GONE);
        View back = optionActionBar.findViewById(R.id.imgbtn_custom_nav_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when an input method is active and a focused view
                // still has a window token. hideSoftInputFromWindow needs that token.
                if (imm.isActive() && getCurrentFocus() != null) {
                    if (getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                finish();
            }
        });
        title.setText(getResources().getString(R.string.rce_pin_title));
        TextView optionText = optionActionBar.findViewById(R.id.tv_custom_nav_option);
        // The label is a fixed literal, unlike the title, which comes from a string resource.
        optionText.setText("\u7fa4\u53d1\u52a9\u624b");
        optionText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(PinActivity.this, PinCreateActivity.class);
                startActivity(intent);
            }
        });
    }
}
