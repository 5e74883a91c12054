/*
 * Adds a voice-call entry to the conversation extension panel by supplying its icon and title and
 * handling its click. On click, the permission set is checked: if all are granted the call starts
 * at once, otherwise the extension is asked to request them with this object as the callback.
 * onRequestPermissionResult re-checks and reaches the same startAudioActivity path. Group
 * conversations open the member-selection screen, private ones start a one-to-one audio call, and
 * any other conversation type does nothing.
 */
package cn.rongcloud.rce.kit.ui.plugin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.fragment.app.Fragment;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.call.CallContext;
import cn.rongcloud.rce.kit.ui.call.conference.ConferenceCallSelectMemberActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.manager.ActivityLifecycleManager;

import com.tencent.mm.opensdk.utils.Log;

import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imkit.conversation.extension.component.plugin.IPluginRequestPermissionResultCallback;
import io.rong.imkit.utils.PermissionCheckUtil;
import io.rong.imlib.model.Conversation;

public class RceAudioPlugin implements IPluginModule, IPluginRequestPermissionResultCallback {

    private final static String TAG = RceAudioPlugin.class.getSimpleName();
    /**
     * Request code handed to requestPermissionForPluginResult; the result handler below does not
     * inspect it.
     */
    private static final int REQEUST_CODE_RECORD_AUDIO_PERMISSION = 101;

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_phone_selector);
    }

    @Override
    public String obtainTitle(Context context) {

        // The title string is read from the foreground activity's resources when one exists,
        // falling back to the supplied context otherwise.
        Context conTxt = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (conTxt == null) {
            conTxt = context;
        }

        return conTxt.getString(R.string.rc_voip_audio);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension, int index) {

        // Android 12 (API 31) and above also need the Bluetooth runtime permissions
                String[] permissions;
                // API level 31 adds the three Bluetooth permissions, giving five in total; older
                // levels ask for only two.
                if (Build.VERSION.SDK_INT>=31) {
                    permissions = new String[]{
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH_CONNECT,
                            "android.permission.CAMERA",
                            Manifest.permission.BLUETOOTH_ADVERTISE,
                            Manifest.permission.BLUETOOTH_SCAN,
                    };
                } else {
                    permissions = new String[]{
                            Manifest.permission.RECORD_AUDIO,
                            "android.permission.CAMERA",
                    };
                }

        // Every permission in the array must already be granted; if any one is missing, the whole
        // array is requested.
        if (PermissionCheckUtil.checkPermissions(currentFragment.getActivity(), permissions)) {
            startAudioActivity(currentFragment, extension);
        } else {
            try {
                // An exception here is only logged at debug level, so the click then neither
                // prompts nor starts a call.
                extension.requestPermissionForPluginResult(permissions, REQEUST_CODE_RECORD_AUDIO_PERMISSION, this);
            } catch (Exception e) {
                Log.d("jdoe", e.toString());
            }
        }
    }

    /**
     * The fragment must be attached, since its context launches the activity or call.
     */
    private void startAudioActivity(Fragment currentFragment, RongExtension extension) {
        Context context = currentFragment.getContext();
        Conversation.ConversationType conversationType = extension.getConversationType();
        String targetId = extension.getTargetId();
        // 群聊
        if (conversationType.equals(Conversation.ConversationType.GROUP)) {
            Intent intent = new Intent(context, ConferenceCallSelectMemberActivity.class);
            intent.putExtra(Const.GROUP_ID, targetId);
            intent.putExtra(Const.FROM_WHERE, Const.FROM_PLUGIN_AUDIO);
            // Unlike the video plugin, this also passes the conversation type's name, lowercased,
            // under the "conversationType" key.
            intent.putExtra("conversationType",conversationType.getName().toLowerCase());
            context.startActivity(intent);
        } else if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
            // 单聊
            CallContext.startSingleAudioCall(context, targetId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Re-runs the permission check instead of reading grantResults, ignores requestCode, and
     * always returns true whether or not the call starts.
     */
    @Override
    public boolean onRequestPermissionResult(Fragment fragment, RongExtension rongExtension, int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionCheckUtil.checkPermissions(fragment.getContext(), permissions)) {
            startAudioActivity(fragment, rongExtension);
        } else {
            RceLog.d(TAG, "Permission denied!");
        }
        return true;
    }
}
