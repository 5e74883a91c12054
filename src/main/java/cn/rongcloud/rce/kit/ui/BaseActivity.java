/*
 * Base activity that puts each subclass's layout inside a shared screen with a navigation bar.
 * onCreate inflates rce_activity_base and caches the bar and content views. It then does one of
 * two things: it sends the user to SplashActivity when the launch came from a push or IM is not
 * connected, or it hands a new ActionBar to onCreateActionBar and applies light system bars. The
 * setContentView overrides add views to the content container instead of replacing the window, and
 * ActionBar changes the cached views, so both work only after super.onCreate has run.
 */
package cn.rongcloud.rce.kit.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.log.RceLog;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.PermissionCheckUtil;
import io.rong.imkit.utils.language.RongConfigurationManager;
import io.rong.imlib.RongIMClient;

/**
 * SDK内部Activity基类
 * 1. 导航条和内容布局<p></p>
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Uses the runtime subclass name, so each subclass logs under its own tag.
     */
    protected final String TAG = "wmz" + getClass().getSimpleName();

    private ViewGroup actionBarContainer;
    private ImageButton backImgBtn;
    private ImageButton optionImgBtn;
    private TextView titleTextView;
    private TextView subTitleTextView;
    private ViewGroup titleLinearLayout;
    private TextView tvMidTitle;
    private ViewGroup contentLinearLayout;
    private TextView titleRightTextView;

    /**
     * Set only through onCreateActionBar; it stays null when onCreate redirects to SplashActivity.
     */
    public ActionBar actionBar;

    /**
     * Worked out again on each onCreate; true only when the launch intent's data URI has
     * isFromPush=true.
     */
    protected boolean isPush;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Attaches the context returned by RongConfigurationManager instead of the raw one, so
        // this activity's resources are resolved through it.
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        RceLog.i(TAG, "onSaveInstanceState, savedInstanceState = " + outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate, savedInstanceState = " + savedInstanceState);
        ToastUtil.init(this);
        // Calls the superclass version directly, because this class's own setContentView would
        // inflate into contentLinearLayout, which is still null at this point.
        super.setContentView(R.layout.rce_activity_base);

        // The id comes from an overridable method, but it must still exist in rce_activity_base,
        // because the lookup runs against that layout.
        actionBarContainer = findViewById(getActionId());
        backImgBtn = findViewById(R.id.imgbtn_nav_back);
        optionImgBtn = findViewById(R.id.imgbtn_nav_option);
        titleTextView = findViewById(R.id.tv_nav_title);
        subTitleTextView = findViewById(R.id.tv_nav_sub_title);
        titleLinearLayout = findViewById(R.id.ll_nav_title);
        contentLinearLayout = findViewById(R.id.ll_content);
        titleRightTextView = findViewById(R.id.tv_right_title);
        tvMidTitle = findViewById(R.id.tv_nav_mid_title);

        backImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.onBackClick();
            }
        });

        optionImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.onOptionClick();
            }
        });

        // The colour filter stays on each ImageButton, so drawables set later through ActionBar
        // are tinted too.
        backImgBtn.setColorFilter(Color.parseColor("#2d663b"));
        optionImgBtn.setColorFilter(Color.parseColor("#2d663b"));

        Intent intent = getIntent();
        Uri uri = null;
        if (intent != null) {
            uri = intent.getData();
        }

        // The parameter has three outcomes. "true" sets isPush, "false" sets isFromPushFalse, and
        // a missing value or any other value sets neither.
        String isFromPush = null;
        isPush = false;

        if (uri != null) {
            isFromPush = uri.getQueryParameter("isFromPush");
        }

        if (isFromPush != null && isFromPush.equals("true")) {
            isPush = true;
        }

        boolean isFromPushFalse = false;
        if (isFromPush != null && isFromPush.equals("false")) {
            isFromPushFalse = true;
        }

        // Fills the shared IMTask.IMKitApi on first use, so the connection-status call below has
        // an object to call.
        if (IMTask.IMKitApi == null) {
            IMTask.IMKitApi = RongIM.getInstance();
        }

        // Redirects in three cases: a push launch, ?isFromPush=false while UNCONNECTED, or a
        // restore from saved state while not CONNECTED (for example, while CONNECTING). finish()
        // does not end onCreate, so subclass code after super.onCreate still runs, with actionBar
        // null.
        if (isPush || (isFromPushFalse && IMTask.IMKitApi.getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.UNCONNECTED)) || (savedInstanceState != null && !RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.equals(RongIM.getInstance().getCurrentConnectionStatus()))) {
            Intent intentTo = new Intent(this, SplashActivity.class);
            startActivity(intentTo);
            finish();
        } else {
            onCreateActionBar(new ActionBar());
            setImmersiveMode();
        }
    }

    /**
     * Default navigation-bar container; subclasses override this to choose another view in the
     * base layout.
     */
    public int getActionId() {
        return R.id.rl_actionbar;
    }

    public void setImmersiveMode() {
        // The light-bar flags give the system icons a dark colour, so they stay visible on the
        // white status and navigation bars set below.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        getWindow().setNavigationBarColor(Color.WHITE);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Passing the container as root attaches the inflated layout, so repeated calls add
        // layouts one after another instead of replacing the first.
        LayoutInflater.from(this).inflate(layoutResID, contentLinearLayout);
    }

    @Override
    public void setContentView(View view) {
        // Adds the view to the content container; like the resource overload, each call appends.
        contentLinearLayout.addView(view);
    }

    /**
     * Inner class with no state of its own; each method changes the outer activity's cached views.
     */
    public class ActionBar {

        /**
         * 左侧导航图标设置
         *
         * @param drawable
         */
        public void setBackDrawable(Drawable drawable) {
            backImgBtn.setVisibility(View.VISIBLE);
            backImgBtn.setImageDrawable(drawable);
        }

        /**
         * 右侧选项按钮图标设置
         *
         * @param drawable
         */
        public void setOptionDrawable(Drawable drawable) {
            optionImgBtn.setVisibility(View.VISIBLE);
            optionImgBtn.setImageDrawable(drawable);
        }

        /**
         * VISIBLE or INVISIBLE hides the option button so the text can take its place; GONE leaves
         * the option button unchanged.
         */
        public void setRightTextViewVisible(int visible) {
            if (visible == View.VISIBLE || visible == View.INVISIBLE) {
                optionImgBtn.setVisibility(View.GONE);
            }
            titleRightTextView.setVisibility(visible);
        }

        public void setRightTextViewValue(String txt) {
            // A null or empty string hides the text and leaves the option button alone; any other
            // text shows the text and hides the option button.
            if (txt == null || txt.isEmpty()) {
                setRightTextViewVisible(View.GONE);
            } else {
                setRightTextViewVisible(View.VISIBLE);
                titleRightTextView.setText(txt);
            }
        }

        /**
         * Returns the right-hand TextView itself, so callers can style it or attach listeners.
         */
        public TextView getRightTextViewVisible() {
            return titleRightTextView;
        }

        /**
         * 右侧选项按钮是否显示
         *
         * @param visibility
         */
        public void setOptionVisible(int visibility) {
            optionImgBtn.setVisibility(visibility);
        }

        /**
         * 左侧返回按钮是否显示
         *
         * @param visibility
         */
        public void setBackVisible(int visibility) {
            backImgBtn.setVisibility(visibility);
        }

        /**
         * 标题文本设置
         *
         * @param title
         */
        public void setTitle(String title) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }

        public void setTitle(int titleId) {
            setTitle(getString(titleId));
        }

        public void setSubTitle(String subTitle) {
            // Null or empty hides the subtitle. Any other value shows it and resets the colour to
            // gray on every call.
            if (!TextUtils.isEmpty(subTitle)) {
                subTitleTextView.setVisibility(View.VISIBLE);
                subTitleTextView.setText(subTitle);
                subTitleTextView.setTextColor(getResources().getColor(R.color.color_gray_text));
            } else {
                subTitleTextView.setVisibility(View.GONE);
            }
        }

        /**
         * 导航条是否可见
         *
         * @param visibility
         */
        public void setActionBarVisibility(int visibility) {
            // Applies to the whole container, including any layout inflated into it by
            // setActionBar or setCustomActionBar.
            actionBarContainer.setVisibility(visibility);
        }

        /**
         * 获取导航中间标题TextView
         *
         * @return
         */
        public TextView getMiddleTitle() {
            return tvMidTitle;
        }

        /**
         * 设置导航中间标题
         *
         * @param title
         */
        public void setMiddleTitle(String title) {
            if (!TextUtils.isEmpty(title)) {
                tvMidTitle.setVisibility(View.VISIBLE);
                tvMidTitle.setText(title);
            } else {
                tvMidTitle.setVisibility(View.GONE);
            }
        }

        /**
         * Hides the default buttons and title block, then attaches the layout to the container.
         * Because the layout is attached, inflate returns the container, not the new layout's
         * root. A second call adds a second layout.
         */
        public View setActionBar(int layoutId) {
            backImgBtn.setVisibility(View.GONE);
            optionImgBtn.setVisibility(View.GONE);
            titleLinearLayout.setVisibility(View.GONE);

            return LayoutInflater.from(BaseActivity.this).inflate(layoutId, actionBarContainer);
        }

        /**
         * Does the same as setActionBar: hides the default controls, attaches the layout, returns
         * the container.
         */
        public View setCustomActionBar(int layoutId) {
            backImgBtn.setVisibility(View.GONE);
            optionImgBtn.setVisibility(View.GONE);
            titleLinearLayout.setVisibility(View.GONE);

            return LayoutInflater.from(BaseActivity.this).inflate(layoutId, actionBarContainer);
        }
    }

    /**
     * 创建ActionBar回调
     *
     * @param actionBar
     */
    public void onCreateActionBar(ActionBar actionBar) {
        // Subclasses that override this must keep the assignment (for example, by calling super),
        // or the actionBar field stays null.
        this.actionBar = actionBar;
    }

    /**
     * 返回按钮点击回调
     */
    public void onBackClick() {
        // Default back behaviour is to close this activity.
        finish();
    }

    /**
     * 选项按钮点击回调
     */
    public void onOptionClick() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 255 skips the check. For any other code, the alert appears when at least
        // one requested permission is still not held.
        if (requestCode != 255) {
            if (!PermissionCheckUtil.checkPermissions(this, permissions)) {
                PermissionCheckUtil.showRequestPermissionFailedAlter(this, permissions, grantResults);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 界面销毁时候回调
     */
    @Override
    protected void onDestroy() {
        // Only logs before the normal teardown.
        RceLog.i(TAG, "onDestroy");
        super.onDestroy();
    }
}
