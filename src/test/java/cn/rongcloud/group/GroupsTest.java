/*
 * End-to-end group flows started from the main screen, built on ChatTestBase's login and
 * navigation helpers. The picker helpers search only the fragment in the picker's container for a
 * shown TextView with an exact text, waiting for it because the lists load asynchronously, and
 * then tap its row. Tests switch users to check that another member's app lists a new group or
 * applies a removal notice. They read group members straight from GroupTask's local database
 * through memberIds.
 */
package cn.rongcloud.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.rongcloud.contact.MyGroupActivity;
import cn.rongcloud.contact.R;
import cn.rongcloud.rce.kit.ui.call.SingleCallActivity;
import cn.rongcloud.rce.kit.ui.call.conference.ConferenceCallSelectMemberActivity;
import cn.rongcloud.rce.kit.ui.chat.ChatTestBase;
import cn.rongcloud.rce.kit.ui.group.SetGroupInfoActivity;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.conversation.RongConversationActivity;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Groups from the main screen on: creating one, picking who joins a group call, the server's group notices, saved groups. */
public class GroupsTest extends ChatTestBase {

    /** The main screen's "create group" option: the contact picker. */
    private CreateGroupActivity openPicker() {
        // The create-group option is a menu item on the current screen, and follow returns the
        // picker that it launched.
        shadowOf(current).clickMenuItem(cn.rongcloud.rce.kit.R.id.rce_main_create_group);
        return follow(CreateGroupActivity.class);
    }

    /** The shown view with exactly that text in the picker's front list, waiting for it. */
    private View inPicker(String text) {
        // The lookup runs twice: repeatedly inside the wait until it matches, then once more to
        // return the matching view.
        waitFor(() -> shownIn(frontView(), text) != null);
        return shownIn(frontView(), text);
    }

    private View frontView() {
        // Only the fragment currently in R.id.container is searched, so matching text elsewhere in
        // the activity is ignored.
        return ((FragmentActivity) current).getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /**
     * Depth-first, pre-order search that returns the first shown TextView whose text equals the
     * target exactly, or null when nothing under root matches. contentEquals compares any
     * CharSequence, including styled text.
     */
    private static View shownIn(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = shownIn(((ViewGroup) root).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Taps the row showing the name in the picker's front list. */
    private void tapRow(String name) {
        row(inPicker(name)).performClick();
        idle();
    }

    @Test
    public void pickTwoMembersCreatesAGroupThatTheOthersAppLists() {
        loginAlice();
        CreateGroupActivity picker = openPicker();
        // Engineering is opened by tapping its row, while Backend is entered through its
        // next-level button. Carol is then picked from that deeper level.
        tapRow("Engineering");
        tapRow("Bob Li");
        row(inPicker("Backend")).findViewById(R.id.nextLevelTextView).performClick();
        idle();
        tapRow("Carol Wang");
        click(R.id.rce_pick_confirm);

        SetGroupInfoActivity setInfo = start(resolved(new Intent(nextStarted())));
        // The two picked members plus the logged-in user's id u1, sorted so their order is not
        // checked.
        assertEquals(Arrays.asList("u1", "u2", "u3"), sorted(setInfo.getIntent().getStringArrayListExtra("groupMembers")));
        type(R.id.et_group_name, "Release crew");
        click(R.id.btn_create_group);
        waitFor(setInfo::isFinishing);
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        // The set-info result is passed back to the picker by hand, after which the picker opens
        // the new group's chat.
        shadowOf(picker).receiveResult(request.intent, shadowOf(setInfo).getResultCode(), shadowOf(setInfo).getResultIntent());
        follow(RongConversationActivity.class);
        // The group name reaches the chat title asynchronously, so the test waits for it.
        waitFor(() -> "Release crew".contentEquals(((TextView) view(io.rong.imkit.R.id.rc_title)).getText()));

        // After switching to another picked member, that user's app must list the new group.
        switchUser("13800000002", "bob12345");
        shown("Release crew");
    }

    @Test
    public void pickOneMemberOpensAPrivateChat() {
        loginAlice();
        CreateGroupActivity picker = openPicker();
        tapRow("Engineering");
        tapRow("Bob Li");
        click(R.id.rce_pick_confirm);
        waitFor(picker::isFinishing);
        RongConversationActivity chat = follow(RongConversationActivity.class);
        assertEquals("u2", chat.getIntent().getStringExtra("targetId"));
    }

    @Test
    public void groupCallCallsThePickedMembersWithVoiceOrVideo() {
        loginAlice();
        // The audio, camera and Bluetooth permissions are granted up front, so the call flow does
        // not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_SCAN);
        openChat(Conversation.ConversationType.GROUP, "g2");
        // the app has the group (a saved one) with its members
        waitFor(() -> memberIds("g2").size() == 4);
        for (String plugin : new String[]{"语音通话", "视频通话"}) {
            // The panel toggle is clicked only when no view containing the plugin label is found,
            // so the second pass does not toggle a panel that is already open.
            if (containing(plugin) == null) {
                click(io.rong.imkit.R.id.rc_plugin_toggle);
            }
            ((View) shown(plugin).getParent()).performClick();
            idle();
            follow(ConferenceCallSelectMemberActivity.class);
            row(shown("Bob Li")).performClick();
            idle();
            row(shown("Carol Wang")).performClick();
            idle();
            click(R.id.tv_right_title);
            follow(SingleCallActivity.class);
            RongCallSession call = RongCallClient.getInstance().getCallSession();
            assertEquals("g2", call.getTargetId());
            // The call's user list holds the picked members in the order they were tapped, and
            // never the caller u1.
            assertEquals(Arrays.asList("u2", "u3"), call.getUserIds());
            // The voice pass must start an audio call and the video pass a video call.
            assertEquals(plugin.equals("视频通话"), call.isVideo());
            // Hanging up and going back ends the session, so the next pass starts a fresh call.
            withText("挂断").performClick();
            back();
        }
    }

    @Test
    public void removedMembersAppAppliesTheNotice() {
        loginAs("13800000003", "carol123");
        openChat(Conversation.ConversationType.GROUP, "g1");
        // The test waits until this user is stored as a member before another member removes her.
        waitFor(() -> memberIds("g1").contains("u3"));

        switchUser("13800000002", "bob12345");
        Done removed = new Done();
        // Done collects the removal callback's outcome, which must be true.
        GroupTask.getInstance().removeMemberFromGroup("g1", Collections.singletonList("u3"), removed);
        assertTrue(removed.get());

        switchUser("13800000003", "carol123");
        // Back in the removed user's app, the notice must drop only u3. Because u2 is still
        // listed, the group has not simply been emptied.
        waitFor(() -> !memberIds("g1").contains("u3") && memberIds("g1").contains("u2"));
    }

    @Test
    public void myGroupsRowOpensItsChat() {
        loginAlice();
        click(cn.rongcloud.rce.kit.R.id.rce_tab_contacts);
        // The entry is looked up once to wait for it, then its parent row is clicked.
        shown("我的群组");
        ((View) shown("我的群组").getParent()).performClick();
        idle();
        follow(MyGroupActivity.class);
        ListView list = (ListView) find(v -> v instanceof ListView);
        // The list must hold exactly one saved group.
        waitFor(() -> list.getCount() == 1);
        View row = shown("Acme all hands");
        // performItemClick goes through the ListView's item listener, which a plain click on the
        // row view would not reach.
        list.performItemClick(row, list.getPositionForView(row), 0);
        RongConversationActivity chat = follow(RongConversationActivity.class);
        assertEquals("g2", chat.getIntent().getStringExtra("targetId"));
    }

    /**
     * Returns the member ids stored in the local database, in stored order. A null result gives an
     * empty list, so waits can poll this safely before the group loads.
     */
    private static List<String> memberIds(String groupId) {
        List<String> ids = new ArrayList<>();
        List<GroupMemberInfo> members = GroupTask.getInstance().getGroupMembersFromDb(groupId);
        if (members != null) {
            for (GroupMemberInfo member : members) {
                ids.add(member.getMemberId());
            }
        }
        return ids;
    }

    /**
     * Returns a sorted copy in natural String order and leaves the argument unchanged.
     */
    private static List<String> sorted(List<String> ids) {
        List<String> copy = new ArrayList<>(ids);
        copy.sort(null);
        return copy;
    }
}
