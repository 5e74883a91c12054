/*
 * Exercises group creation from the contact picker, and the group member list. Creation runs from
 * the picker to the set-info screen, which is started for a result with request code 20. That
 * result is fed back to the picker by hand, and the picker then opens the new chat and finishes.
 * With only one other member picked, the picker skips the group and opens a private chat. The
 * member-list tests first load each group through GroupTask so its members are in the local
 * database, then read the titles of the visible RecyclerView rows.
 */
package cn.rongcloud.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.common.Const;
import cn.rongcloud.common.router.RouterFactory;
import cn.rongcloud.contact.R;
import cn.rongcloud.group.search.activities.GroupMemberListActivity;
import cn.rongcloud.rce.AppTestBase;
import cn.rongcloud.rce.kit.ui.group.SetGroupInfoActivity;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupInviteInfo;

import io.rong.imkit.conversation.RongConversationActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Creating a group from the contact picker, and the member list of a group. */
public class GroupTest extends AppTestBase {

    @Test
    public void createGroupWithPickedMembersOpensItsChat() {
        loginAs("13800000001", "alice123");
        // Bob and Erin come pre-checked, as a caller of the picker passes them.
        CreateGroupActivity picker = start(new Intent(app, CreateGroupActivity.class)
                .putStringArrayListExtra(RouterFactory.INITIAL_CHECKED_IDS, new ArrayList<>(Arrays.asList("u2", "u5"))));
        // Confirming starts the set-info screen by action name rather than by class, so its intent
        // is resolved before the test starts it.
        click(R.id.rce_pick_confirm);

        Intent next = nextStarted();
        assertEquals("cn.rongcloud.rce.kit.ui.group.SetGroupInfoActivity", next.getAction());
        // The logged-in user's id u1 is added to the two pre-checked ids, and the list is sorted
        // so the picker's order does not matter.
        assertEquals(new ArrayList<>(Arrays.asList("u1", "u2", "u5")), sorted(next.getStringArrayListExtra("groupMembers")));
        SetGroupInfoActivity setInfo = start(resolved(new Intent(next)));
        type(R.id.et_group_name, "Launch team");
        click(R.id.btn_create_group);
        // Creating the group goes through the server asynchronously, so the test waits for the
        // screen to finish before reading its result code and intent.
        waitFor(setInfo::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setInfo).getResultCode());
        Intent created = shadowOf(setInfo).getResultIntent();
        assertEquals("Launch team", created.getStringExtra(Const.NAME));

        // Robolectric does not deliver a result from one activity to another by itself. The
        // set-info result is handed back under the intent the picker used for its request.
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(20, request.requestCode);
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, created);
        Intent chat = nextStarted();
        assertEquals(RongConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The new group's id comes back in the set-info result under Const.TARGET_ID and must
        // become the chat's targetId.
        assertEquals(created.getStringExtra(Const.TARGET_ID), chat.getStringExtra("targetId"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void oneOtherMemberOpensAPrivateChatInstead() {
        loginAs("13800000001", "alice123");
        CreateGroupActivity picker = start(new Intent(app, CreateGroupActivity.class)
                .putStringArrayListExtra(RouterFactory.INITIAL_CHECKED_IDS, new ArrayList<>(Arrays.asList("u2"))));
        click(R.id.rce_pick_confirm);
        // With a single member besides the user, the picker finishes and opens the private
        // conversation with that member, with no set-info step.
        waitFor(picker::isFinishing);
        Intent chat = nextStarted();
        assertEquals(RongConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("targetId"));
    }

    @Test
    public void memberListPutsTheManagerFirst() {
        loginAs("13800000001", "alice123");
        loadGroup("g1");
        GroupMemberListActivity list = start(new Intent(app, GroupMemberListActivity.class).putExtra(Const.TARGET_ID, "g1"));
        waitFor(() -> withText("Carol Wang") != null);
        // The first visible row must be the group's manager. The remaining names are compared
        // sorted, because their order is not part of the rule.
        List<String> names = shownNames();
        assertEquals("Bob Li", names.get(0));
        assertEquals(Arrays.asList("Alice Chen", "Carol Wang"), sorted(names.subList(1, names.size())));
        // The manager label must appear somewhere in the shown list.
        assertNotNull(withText("群主"));
    }

    @Test
    public void memberListInSelectModeLeavesOutTheUser() {
        loginAs("13800000001", "alice123");
        loadGroup("g1");
        GroupMemberListActivity list = start(new Intent(app, GroupMemberListActivity.class)
                .putExtra(Const.TARGET_ID, "g1").putExtra(Const.IS_SELECT, true));
        waitFor(() -> withText("Carol Wang") != null);
        // In select mode the logged-in user's own row is left out, while the other members still
        // load.
        assertNull(withText("Alice Chen"));
    }

    @Test
    public void memberListKeepsItsManagerWhenAnotherGroupChanges() {
        loginAs("13800000001", "alice123");
        loadGroup("g1");
        loadGroup("g2");
        start(new Intent(app, GroupMemberListActivity.class).putExtra(Const.TARGET_ID, "g1"));
        waitFor(() -> withText("Carol Wang") != null);
        // Alice adds Erin to g2, which she manages: the server's notice of it reaches her app
        Answer<GroupInviteInfo> added = new Answer<>();
        // The user adds a member to g2, a group she manages, while g1's list is open. The server's
        // notice of that change must not move g1's manager marker.
        GroupTask.getInstance().addMemberToGroup("g2", Arrays.asList("u5"), added);
        added.get();
        // g2 reaching five stored members shows that the local database has taken in the added
        // member.
        waitFor(() -> GroupTask.getInstance().getGroupMembersFromDb("g2") != null
                && GroupTask.getInstance().getGroupMembersFromDb("g2").size() == 5);
        // the app posts g2's new info as its answers come: let them land
        long settled = System.currentTimeMillis() + 1000;
        // There is no event to wait on for the later group-info updates, so the test waits one
        // second of wall-clock time before checking.
        waitFor(() -> System.currentTimeMillis() > settled);
        shownNames();
        // The marker stays on g1's manager row and stays off the logged-in user's row, even though
        // she manages g2.
        assertTrue(row(withText("Bob Li")).findViewById(R.id.rce_manager).isShown());
        assertFalse(row(withText("Alice Chen")).findViewById(R.id.rce_manager).isShown());
    }

    /** The app loads a group the user opens (as a chat does) before its member list. */
    private void loadGroup(String id) {
        // Fetches the group info through GroupTask and asserts it arrived. It then waits until the
        // local database holds at least one member of the group, before any list screen starts.
        Answer<GroupInfo> group = new Answer<>();
        GroupTask.getInstance().getGroupInfo(id, group);
        assertNotNull(group.get());
        waitFor(() -> !GroupTask.getInstance().getGroupMembersFromDb(id).isEmpty());
    }

    private List<String> shownNames() {
        // Takes the first shown RecyclerView and returns the text of each row's rce_title view, in
        // row order.
        return texts((RecyclerView) find(v -> v instanceof RecyclerView && v.isShown()), R.id.rce_title);
    }

    /**
     * Returns a sorted copy and leaves the argument unchanged. sort(null) uses the natural String
     * order.
     */
    private static List<String> sorted(List<String> ids) {
        List<String> copy = new ArrayList<>(ids);
        copy.sort(null);
        return copy;
    }
}
