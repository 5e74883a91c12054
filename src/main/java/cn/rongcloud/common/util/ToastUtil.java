/*
 * Shows short toasts with the application context saved by init, so callers need no Context, but
 * init must run before either showToast. Keeping only the application context avoids holding on to
 * an activity.
 */
package cn.rongcloud.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts through the application context given to init.
 */
public class ToastUtil {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
