/*
 * Watches app start and stop callbacks, and after a return from the background asks the app object
 * to show its ad.
 */
package cn.rongcloud.rce.kit.service;

import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import cn.rongcloud.MeetingLibApp;
import cn.rongcloud.common.manager.CacheManager;
import cn.rongcloud.rce.kit.RceApp;

public class AppLifecycleObserver implements DefaultLifecycleObserver {
    boolean enterBack = false;

    @Override
    public void onStart(LifecycleOwner owner) {
        // Returning from background: show the ad unless one is already showing
        if (enterBack && !CacheManager.getInstance().checkShow()) {
            // The flag is cleared only here, so if checkShow blocks the ad, it stays set and the
            // next onStart tries again.
            enterBack = false;
            ((RceApp) MeetingLibApp.getApplication()).adAction();
        }
        Log.d("wmz", "进入前台");
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        enterBack = true;
        Log.d("wmz", "进入后台");
    }
}
