// Stand-in for the app's call module entry (calls/RTC are not rebuilt): opens a plain call screen.
package cn.rongcloud.rce.kit.ui.call;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;

public class CallContext {

    public static void startSingleAudioCall(Context context, String targetId) {
        startCall(context, targetId, new ArrayList<>(Collections.singletonList(targetId)), false);
    }

    public static void startSingleVideoCall(Context context, String targetId) {
        startCall(context, targetId, new ArrayList<>(Collections.singletonList(targetId)), true);
    }

    /** A call in the group with the members picked for it (the caller besides). */
    public static void startGroupCall(Context context, String groupId, ArrayList<String> userIds, boolean video) {
        startCall(context, groupId, userIds, video);
    }

    private static void startCall(Context context, String targetId, ArrayList<String> userIds, boolean video) {
        Intent intent = new Intent(context, SingleCallActivity.class);
        intent.putExtra(SingleCallActivity.EXTRA_TARGET_ID, targetId);
        intent.putStringArrayListExtra(SingleCallActivity.EXTRA_USER_IDS, userIds);
        intent.putExtra(SingleCallActivity.EXTRA_VIDEO, video);
        context.startActivity(intent);
    }
}
