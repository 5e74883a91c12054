/*
 * A title-bar-less Activity that applies the same RongConfigurationManager context and the same
 * light status and navigation bar styling as BaseActivity.
 */
package cn.rongcloud.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import io.rong.imkit.utils.language.RongConfigurationManager;

/**
 * 通用没有标题的activity
 */
public class BaseNoActionbarActivity extends Activity {
    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is replaced before super gets it, so resources follow that configuration.
        newBase = RongConfigurationManager.getInstance().getConfigurationContext(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, after super.onCreate and before any code a subclass puts after
        // its own super call.
        setImmersiveMode();
    }

    public void setImmersiveMode() {
        // 浅色状态栏与导航栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        );
        // 透明状态栏
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // 白色导航栏
        getWindow().setNavigationBarColor(Color.WHITE);
    }
}
