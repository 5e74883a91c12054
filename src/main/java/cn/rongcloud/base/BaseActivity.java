/*
 * A base activity that wraps every subclass layout in a shared frame with a top bar holding back
 * and option buttons and title texts. onCreate inflates that frame, binds its views and then calls
 * onCreateActionBar with a new ActionBar so subclasses can configure the bar. The setContentView
 * overrides then place subclass content inside the frame's content container. The back button
 * calls onBackClick, which finishes by default, and the option button calls onOptionClick, which
 * is empty. It also takes its context from RongConfigurationManager, sets light system bars and
 * reroutes permission results that the permission check rejects to an alert.
 */
package cn.rongcloud.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.rongcloud.contact.R;
import cn.rongcloud.rce.lib.log.RceLog;

import io.rong.imkit.utils.PermissionCheckUtil;
import io.rong.imkit.utils.language.RongConfigurationManager;

public class BaseActivity extends FragmentActivity {

    public ImageButton backImgBtn;
    public ImageButton optionImgBtn;
    public TextView titleTextView;
    private TextView subTitleTextView;
    protected ActionBar actionBar;
    private ViewGroup titleLinearLayout;
    private ViewGroup contentLinearLayout;
    private ViewGroup actionBarContainer;
    private TextView tvMidTitle;
    protected final String TAG = "WMZ";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources come from the context RongConfigurationManager returns, so every subclass uses
        // its configuration.
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RceLog.i(TAG, "onCreate, savedInstanceState = "+savedInstanceState);
        super.onCreate(savedInstanceState);

        // super is needed because this class's own setContentView would insert into
        // contentLinearLayout, which is still null here.
        super.setContentView(R.layout.rce_activity_base);
        actionBarContainer = findViewById(R.id.rl_actionbar);
        backImgBtn = findViewById(R.id.imgbtn_nav_back);
        optionImgBtn = findViewById(R.id.imgbtn_nav_option);
        titleTextView = findViewById(R.id.tv_nav_title);
        subTitleTextView = findViewById(R.id.tv_nav_sub_title);
        titleLinearLayout = findViewById(R.id.ll_nav_title);
        // Subclass setContentView calls depend on this container, so they must come after
        // super.onCreate.
        contentLinearLayout = findViewById(R.id.ll_content);
        tvMidTitle = findViewById(R.id.tv_nav_mid_title);

        backImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        optionImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick();
            }
        });


        Intent intent = getIntent();
        Uri uri;
        if (intent != null) {
            uri = intent.getData();
        } else {
            uri = null;
        }
        if (uri != null) {
            uri.getQueryParameter("isFromPush");
        }

        // Runs after every view is bound, since the ActionBar methods a subclass calls here touch
        // those views; each onCreate gets a new ActionBar.
        onCreateActionBar(new ActionBar());
        setImmersiveMode();
    }

    public void setImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        );
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.WHITE);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with the container as root attaches the layout directly inside it.
        LayoutInflater.from(this).inflate(layoutResID, contentLinearLayout);
    }

    @Override
    public void setContentView(View view) {
        contentLinearLayout.addView(view);
    }

    /**
     * Each setter changes the enclosing activity's views, so it is only usable after onCreate has
     * bound them.
     */
    public class ActionBar {
        public void setBackDrawable(Drawable drawable) {
            backImgBtn.setVisibility(View.VISIBLE);
            backImgBtn.setImageDrawable(drawable);
        }

        public void setOptionDrawable(Drawable drawable) {
            optionImgBtn.setVisibility(View.VISIBLE);
            optionImgBtn.setImageDrawable(drawable);
        }

        public void setOptionVisible(int visible) {
            optionImgBtn.setVisibility(visible);
        }

        public void setTitle(String title) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }

        public void setTitle(int resId) {
            String title = getString(resId);
            setTitle(title);
        }

        public void setSubTitle(String subTitle) {
            // A null or empty subtitle hides the view instead of showing blank text.
            if (!TextUtils.isEmpty(subTitle)) {
                subTitleTextView.setVisibility(View.VISIBLE);
                subTitleTextView.setText(subTitle);
                subTitleTextView.setTextColor(getResources().getColor(R.color.color_gray_text));
            } else {
                subTitleTextView.setVisibility(View.GONE);
            }
        }

        public void setActionBarVisibility(int visibility) {
            actionBarContainer.setVisibility(visibility);
        }

        public void setMiddleTitle(String title) {
            if (!TextUtils.isEmpty(title)) {
                tvMidTitle.setVisibility(View.VISIBLE);
                tvMidTitle.setText(title);
            } else {
                tvMidTitle.setVisibility(View.GONE);
            }
        }

        /**
         * Hides the default buttons and title group and inflates the given layout into the bar
         * container. Because a root is passed, inflate returns that container, not the new
         * layout's top view.
         */
        public View setActionBar(int layoutResId) {
            backImgBtn.setVisibility(View.GONE);
            optionImgBtn.setVisibility(View.GONE);
            titleLinearLayout.setVisibility(View.GONE);

            LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);
            return inflater.inflate(layoutResId, actionBarContainer);
        }
    }

    /**
     * Overrides should call super so the actionBar field is set.
     */
    public void onCreateActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void onBackClick() {
        finish();
    }

    public void onOptionClick() {
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Request code 255 is always passed on; any other code is passed on only when
        // PermissionCheckUtil.checkPermissions accepts the permissions, otherwise an alert is
        // shown and super is not called.
        if (requestCode == 255 || PermissionCheckUtil.checkPermissions(BaseActivity.this, permissions)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            PermissionCheckUtil.showRequestPermissionFailedAlter(BaseActivity.this, permissions, grantResults);
        }
    }


    @Override
    protected void onDestroy() {
        RceLog.i(TAG, "onDestroy");
        super.onDestroy();
    }
}
