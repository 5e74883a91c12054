package cn.rongcloud.sealmeetinglib.util;

import android.content.Context;

/**
 * Request messages of the meeting library; init gives it the application context.
 */
public class LibRequestMsgUtil {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
