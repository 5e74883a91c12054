/*
 * Opens the moments screen through an implicit intent limited to this app's package, so a screen
 * in another app never answers it. isEnabled resolves the same intent to tell whether the module
 * is present. The start methods do not resolve first.
 */
package cn.rongcloud.rce.kit.config;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.rongcloud.common.application.MultiDexApp;
import cn.rongcloud.rce.lib.SimpleResultCallback;

/**
 * Entry to the moments module's screens, opened by the intent action ACTION_MOMENT (extra
 * EXTRA_USER_ID: whose moments; none = everyone's). The module counts as enabled when a screen
 * answers that action; the moment rows show only then.
 */
public class MomentModule {
    public static final String ACTION_MOMENT = "io.rongcloud.moment.action.MOMENT";
    public static final String EXTRA_USER_ID = "userId";

    public static boolean isEnabled() {
        Context context = MultiDexApp.getApp();
        // Resolution matches on action and package only, with no extras, so the answer holds for
        // both public and private starts.
        return new Intent(ACTION_MOMENT).setPackage(context.getPackageName())
                .resolveActivity(context.getPackageManager()) != null;
    }

    /** Opens everyone's moments; the callback gets true once the screen is started. */
    public static void startPublicMomentActivity(View view, SimpleResultCallback<Boolean> callback) {
        start(view.getContext(), new Intent(ACTION_MOMENT), callback);
    }

    /** Opens the moments of userId. */
    public static void startPrivateMomentActivity(View view, String userId, SimpleResultCallback<Boolean> callback) {
        start(view.getContext(), new Intent(ACTION_MOMENT).putExtra(EXTRA_USER_ID, userId), callback);
    }

    private static void start(Context context, Intent intent, SimpleResultCallback<Boolean> callback) {
        // The intent is limited to this package again; when nothing answers, Android's
        // startActivity throws ActivityNotFoundException and the callback below is not reached.
        context.startActivity(intent.setPackage(context.getPackageName()));
        // Success is reported synchronously as soon as startActivity returns, not when the screen
        // appears.
        callback.onSuccess(true);
    }
}
