/*
 * Checks which screens the chat's plus-panel call plugins start, from a private chat and from a
 * group chat, with and without the call permissions. grant() must run before a tap for a call to
 * start. tapPlugin opens the panel if the title isn't shown, taps the item and returns the next
 * started intent. A private chat starts SingleCallActivity for the peer, a group chat starts the
 * member picker, and without permissions a permission request is started instead.
 */
package cn.rongcloud.rce.kit.ui.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import cn.rongcloud.rce.kit.ui.call.SingleCallActivity;
import cn.rongcloud.rce.kit.ui.call.conference.ConferenceCallSelectMemberActivity;
import cn.rongcloud.rce.kit.ui.chat.ChatTestBase;
import cn.rongcloud.rce.kit.ui.util.Const;

import io.rong.imkit.R;
import io.rong.imlib.model.Conversation;

import java.util.Arrays;

import org.junit.Test;

/** The "+" panel's voice and video call plugins. */
public class CallPluginTest extends ChatTestBase {

    private void grant() {
        // All five permissions are granted, so none of them is missing when a plugin checks.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_SCAN);
    }

    private Intent tapPlugin(String title) {
        // A null here means the panel is closed, so the toggle opens it before the tap.
        if (containing(title) == null) {
            click(R.id.rc_plugin_toggle);
        }
        ((View) shown(title).getParent()).performClick();
        idle();
        // getNextStartedActivity takes the intent off the queue, so each call returns the next
        // one, or null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void privateChatCallsThePeer() {
        loginAlice();
        grant();
        openChat(Conversation.ConversationType.PRIVATE, "u2");
        Intent audio = tapPlugin("语音通话");
        assertEquals(SingleCallActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("u2", audio.getStringExtra("targetId"));
        // The default of true makes this assert fail when the video extra is missing.
        assertFalse(audio.getBooleanExtra("video", true));
        Intent video = tapPlugin("视频通话");
        assertEquals(SingleCallActivity.class.getName(), video.getComponent().getClassName());
        // The default of false likewise makes a missing extra fail.
        assertTrue(video.getBooleanExtra("video", false));
    }

    @Test
    public void groupChatPicksMembersFirst() {
        loginAlice();
        grant();
        openChat(Conversation.ConversationType.GROUP, "g1");
        Intent pick = tapPlugin("语音通话");
        assertEquals(ConferenceCallSelectMemberActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("g1", pick.getStringExtra(Const.GROUP_ID));
        // A default of 0 makes a missing FROM_WHERE extra fail.
        assertEquals(Const.FROM_PLUGIN_AUDIO, pick.getIntExtra(Const.FROM_WHERE, 0));
    }

    @Test
    public void withoutPermissionItAsksAndStartsNoCall() {
        loginAlice();
        openChat(Conversation.ConversationType.PRIVATE, "u2");
        // Without permissions, the tap starts the system permission request, which is recorded as
        // a started intent with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", tapPlugin("视频通话").getAction());
        // No call screen follows the request.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(Arrays.asList(shadowOf(current).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
    }
}
