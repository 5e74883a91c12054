/*
 * Adds a video-call entry to the conversation extension panel, mirroring the audio plugin's flow.
 * A click checks microphone and camera permissions and either starts the call or asks the
 * extension to request them, with this object receiving the result. After a grant, the same
 * startVideoActivity path runs. Group conversations open member selection tagged as coming from
 * the video plugin, and private conversations start a one-to-one video call.
 */
package cn.rongcloud.rce.kit.ui.plugin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.call.CallContext;
import cn.rongcloud.rce.kit.ui.call.conference.ConferenceCallSelectMemberActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.manager.ActivityLifecycleManager;

import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imkit.conversation.extension.component.plugin.IPluginRequestPermissionResultCallback;
import io.rong.imkit.utils.PermissionCheckUtil;
import io.rong.imlib.model.Conversation;

public class RceVideoPlugin implements IPluginModule, IPluginRequestPermissionResultCallback {

    private final static String TAG = RceVideoPlugin.class.getSimpleName();
    /**
     * 0xFF is 255, distinct from the audio plugin's 101, so the two plugins' requests carry
     * different codes.
     */
    private static final int REQEUST_CODE_RECORD_VIDEO_PERMISSION = 0xFF;

    @Override
    public Drawable obtainDrawable(Context context) {

        return ContextCompat.getDrawable(context, R.drawable.rc_ic_video_selector);
    }

    @Override
    public String obtainTitle(Context context) {

        // Prefers the foreground activity's resources for the title and falls back to the given
        // context when no activity is current.
        Context activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null) {
            activity = context;
        }
        return activity.getString(R.string.rc_voip_video);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension, int index) {
        // The same two permissions are used on every API level; no Bluetooth permissions are
        // requested here.
        String[] permissions = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
        };

        if (PermissionCheckUtil.checkPermissions(currentFragment.getActivity(), permissions)) {
            startVideoActivity(currentFragment, extension);
        } else {
            // Unlike the audio plugin, this call is not wrapped in a try block, so any exception
            // it throws propagates to the caller.
            extension.requestPermissionForPluginResult(permissions,
                    REQEUST_CODE_RECORD_VIDEO_PERMISSION, this);
        }
    }

    private void startVideoActivity(Fragment currentFragment, RongExtension extension) {
        Context context = currentFragment.getContext();
        Conversation.ConversationType conversationType = extension.getConversationType();
        String targetId = extension.getTargetId();
        if (conversationType.equals(Conversation.ConversationType.GROUP)) {
            Intent intent = new Intent(context, ConferenceCallSelectMemberActivity.class);
            intent.putExtra(Const.GROUP_ID, targetId);
            intent.putExtra(Const.FROM_WHERE, Const.FROM_PLUGIN_VIDEO);
            // Only the group id and source tag are passed; no conversation type extra is added.
            context.startActivity(intent);
        } else if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
            CallContext.startSingleVideoCall(context, targetId);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Grant state is taken from a fresh check of the requested permissions, not from grantResults;
     * the request code is not compared and true is always returned.
     */
    @Override
    public boolean onRequestPermissionResult(Fragment fragment, RongExtension rongExtension, int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionCheckUtil.checkPermissions(fragment.getContext(), permissions)) {
            startVideoActivity(fragment, rongExtension);
        } else {
            RceLog.d(TAG, "Permission denied!");
        }
        return true;
    }
}
