/*
 * Tracks the resumed Activity through Application lifecycle callbacks: onActivityResumed records
 * it, onActivityPaused forgets it, and getCurrentActivity reads it; the other callbacks do
 * nothing.
 */
package cn.rongcloud.rce.lib.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.rongcloud.common.application.MultiDexApp;

import java.lang.ref.WeakReference;

/**
 * Knows the resumed Activity. It registers itself with the Application when first asked for, so
 * activities resumed before that are not known (getCurrentActivity() then gives null).
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static ActivityLifecycleManager instance;

    /**
     * Held weakly so a finished Activity can still be garbage collected; get() then returns null
     * even if no pause was seen.
     */
    private WeakReference<Activity> current;

    /**
     * Synchronized so that concurrent first calls create and register only one instance.
     */
    public static synchronized ActivityLifecycleManager getInstance() {
        if (instance == null) {
            instance = new ActivityLifecycleManager();
            MultiDexApp.getApp().registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public Activity getCurrentActivity() {
        return current == null ? null : current.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only when the paused Activity is the recorded one, so a late pause from another
        // Activity cannot wipe a newer resume.
        if (getCurrentActivity() == activity) {
            current = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
