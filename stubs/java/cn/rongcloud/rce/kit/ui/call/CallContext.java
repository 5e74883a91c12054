// Stand-in for the app's call module entry (calls/RTC are not rebuilt): opens a plain call screen.
package cn.rongcloud.rce.kit.ui.call;

import android.content.Context;
import android.content.Intent;

public class CallContext {

    public static void startSingleAudioCall(Context context, String targetId) {
        startSingleCall(context, targetId, false);
    }

    public static void startSingleVideoCall(Context context, String targetId) {
        startSingleCall(context, targetId, true);
    }

    private static void startSingleCall(Context context, String targetId, boolean video) {
        Intent intent = new Intent(context, SingleCallActivity.class);
        intent.putExtra(SingleCallActivity.EXTRA_TARGET_ID, targetId);
        intent.putExtra(SingleCallActivity.EXTRA_VIDEO, video);
        context.startActivity(intent);
    }
}
