package cn.rongcloud.common.util.log;

import android.content.Context;

/**
 * Log set-up of the shared module; init runs once the user has accepted the privacy policy.
 */
public class SLog {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
