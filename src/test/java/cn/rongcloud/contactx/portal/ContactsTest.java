/*
 * Drives the contacts screens end to end against the test app server, logging in as a fixture user
 * in each test and waiting for list rows by their title text. Helpers open the contacts tab's
 * list, read row titles in layout order and find a row by title, failing with the titles seen when
 * it is missing. The tests cover drilling into departments, switching teams, team management,
 * joining a team by code, the ids pickers return, other teams, folding the starred rows, and the
 * friends list, picker and search. AppServer.hold holds back matching requests until release, so
 * user actions can be interleaved with slow replies.
 */
package cn.rongcloud.contactx.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import appserver.AppServer;

import cn.rongcloud.contact.R;
import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.contactx.organization.OrganizationMemberActivity;
import cn.rongcloud.group.CreateGroupActivity;
import cn.rongcloud.group.TeamManageActivity;
import cn.rongcloud.group.groupmanage.TeamInviteActionActivity;
import cn.rongcloud.group.groupmanage.TeamJoinAndCreateActivity;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.picker.portal.ContactSinglePickActivity;
import cn.rongcloud.picker.portal.SimpleContactMultiPickActivity;
import cn.rongcloud.rce.AppTestBase;
import cn.rongcloud.rce.kit.ui.group.JoinTeamActivity;
import cn.rongcloud.rce.kit.ui.group.MyTeamCodeActivity;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The contacts tab, its starred contacts and the friends (list, picker page, search); Alice stars Carol and Dave. */
public class ContactsTest extends AppTestBase {

    /**
     * Clicks the contacts tab first, then takes the list from the fragment tagged "tab1"; that
     * fragment must exist by the time the click returns.
     */
    private RecyclerView contactList() {
        click(cn.rongcloud.rce.kit.R.id.rce_tab_contacts);
        View tab = ((FragmentActivity) current).getSupportFragmentManager().findFragmentByTag("tab1").getView();
        return tab.findViewById(R.id.recyclerView);
    }

    private static RecyclerView list(View root) {
        return root.findViewById(R.id.recyclerView);
    }

    /** Texts of the list's rows' titles, as laid out. */
    private static List<String> titles(RecyclerView list) {
        return texts(list, R.id.rce_title);
    }

    /**
     * The index found in titles() is used as a child index, which relies on titles() reading the
     * laid-out rows in order.
     */
    private static View row(RecyclerView list, String title) {
        List<String> titles = titles(list);
        int at = titles.indexOf(title);
        assertTrue(title + " not in " + titles, at >= 0);
        return list.getChildAt(at);
    }

    /**
     * Called before row() so the row being looked up has loaded.
     */
    private static void waitRows(RecyclerView list, String title) {
        waitFor(() -> titles(list).contains(title));
    }

    @Test
    public void departmentShowsMembersAndMemberOpensDetail() {
        loginAs("13800000001", "alice123");
        RecyclerView list = contactList();
        waitRows(list, "Engineering");
        row(list, "Engineering").performClick();
        follow(OrganizationMemberActivity.class);
        RecyclerView members = list(current.getWindow().getDecorView());
        waitRows(members, "Bob Li");
        // a sub-department is listed beside the staff and opens in place
        assertTrue(titles(members).contains("Backend"));
        row(members, "Bob Li").performClick();
        follow(UserDetailActivity.class);
        // The detail page fills in the name later, so the test waits for it before checking the
        // mobile field.
        waitFor(() -> "Bob Li".equals(((TextView) current.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("13800000002", ((TextView) view(R.id.tv_mobile)).getText().toString());
    }

    @Test
    public void switchTeamShowsTheOtherTeam() {
        loginAs("13800000004", "dave1234");
        RecyclerView list = contactList();
        // Waits until the first row, the current team's header, has a non-empty title.
        waitFor(() -> !titles(list).isEmpty() && !titles(list).get(0).isEmpty());
        String shown = titles(list).get(0);
        // The team shown first is not fixed for this user, so the target is whichever of the two
        // teams is not shown.
        String other = "Acme".equals(shown) ? "Globex" : "Acme";
        // Clicking the header's title view, not the row itself, opens the team switcher dialog.
        row(list, shown).findViewById(R.id.rce_title).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView teams = dialog.findViewById(R.id.recyclerView);
        // the shown team comes first
        assertEquals(shown, texts(teams, R.id.ll_tv).get(0));
        teams.getChildAt(texts(teams, R.id.ll_tv).indexOf(other)).findViewById(R.id.ll_item).performClick();
        idle();
        // Picking a team closes the dialog; the list then shows the chosen team's header first and
        // its first department second.
        assertFalse(dialog.isShowing());
        waitRows(list, other);
        assertEquals(other, titles(list).get(0));
        assertEquals("Acme".equals(other) ? "Engineering" : "Operations", titles(list).get(1));
    }

    @Test
    public void managerOpensTeamQrCard() {
        loginAs("13800000001", "alice123");
        RecyclerView list = contactList();
        waitRows(list, "Acme");
        View manage = row(list, "Acme").findViewById(R.id.rce_manage);
        // The manage button must be visible on the header for this user, who manages the team.
        assertTrue(manage.isShown());
        manage.performClick();
        follow(TeamManageActivity.class);
        waitFor(() -> "Acme".equals(((TextView) current.findViewById(R.id.group_name)).getText().toString()));
        click(R.id.manage_invite_code);
        follow(MyTeamCodeActivity.class);
        waitFor(() -> "Acme".equals(((TextView) current.findViewById(cn.rongcloud.rce.kit.R.id.iv_name)).getText().toString()));
    }

    @Test
    public void joinTeamByApplying() {
        loginAs("13800000001", "alice123");
        RecyclerView list = contactList();
        waitRows(list, "加入/创建团队");
        row(list, "加入/创建团队").performClick();
        follow(TeamJoinAndCreateActivity.class);
        click(R.id.rl_add);
        follow(TeamInviteActionActivity.class);
        click(R.id.rl_kouling);
        JoinTeamActivity join = follow(JoinTeamActivity.class);
        // the skip button is hidden for a logged-in staff; a team code needs more than 4 characters
        assertFalse(view(cn.rongcloud.rce.kit.R.id.enterBytton).isShown());
        // A four-character code keeps the button disabled. The next, longer code is rejected by
        // the server with a toast and the page stays open. The last code succeeds and closes the
        // page.
        type(cn.rongcloud.rce.kit.R.id.et_code, "t700");
        assertFalse(view(cn.rongcloud.rce.kit.R.id.loginButton).isEnabled());
        type(cn.rongcloud.rce.kit.R.id.et_code, "t9999");
        click(cn.rongcloud.rce.kit.R.id.loginButton);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(join.isFinishing());
        type(cn.rongcloud.rce.kit.R.id.et_code, "t7001");
        click(cn.rongcloud.rce.kit.R.id.loginButton);
        waitFor(join::isFinishing);
        assertEquals("申请成功", toastText());
    }

    @Test
    public void meetingPermissionPickerReturnsPickedIds() {
        loginAs("13800000001", "alice123");
        RecyclerView list = contactList();
        waitRows(list, "Acme");
        row(list, "Acme").findViewById(R.id.rce_manage).performClick();
        follow(TeamManageActivity.class);
        waitFor(() -> "Acme".equals(((TextView) current.findViewById(R.id.group_name)).getText().toString()));
        click(R.id.manage_invite_video);
        SimpleContactMultiPickActivity pick = follow(SimpleContactMultiPickActivity.class);
        RecyclerView members = list(current.getWindow().getDecorView());
        waitFor(() -> texts(members, R.id.depart_name).contains("Sales"));
        // checking a department checks its staff: Dave joins Bob, who already may start meetings
        members.getChildAt(texts(members, R.id.depart_name).indexOf("Sales")).findViewById(R.id.container).performClick();
        // Waits until the department's staff appear among PickManager's checked ids before
        // confirming.
        waitFor(() -> cn.rongcloud.picker.PickManager.getInstance().getCheckedStaffIds().contains("u4"));
        click(R.id.rce_pick_confirm);
        assertTrue(pick.isFinishing());
        // The picked ids come back in the result intent's "pickedIds" list.
        Intent result = shadowOf(pick).getResultIntent();
        // the manager herself is left out (selfCheckFlag 0)
        assertEquals("[u2, u4]", result.getStringArrayListExtra("pickedIds").toString());
    }

    @Test
    public void singlePickerReturnsTheTappedMember() {
        loginAs("13800000001", "alice123");
        // Starts the picker directly; its first fragment is the portal, and after a department is
        // tapped the member page sits in R.id.container.
        ContactSinglePickActivity pick = start(new Intent(app, ContactSinglePickActivity.class));
        RecyclerView list = list(pick.getSupportFragmentManager().getFragments().get(0).getView());
        waitRows(list, "Engineering");
        row(list, "Engineering").performClick();
        idle();
        RecyclerView members = list(pick.getSupportFragmentManager().findFragmentById(R.id.container).getView());
        waitRows(members, "Bob Li");
        row(members, "Bob Li").performClick();
        // A single tap both picks the member and finishes the picker, so the result holds just
        // that one id.
        assertTrue(pick.isFinishing());
        assertEquals("[u2]", shadowOf(pick).getResultIntent().getStringArrayListExtra("pickedIds").toString());
    }

    @Test
    public void otherTeamsUnfoldTheirDepartments() {
        loginAs("13800000004", "dave1234");
        RecyclerView list = contactList();
        waitRows(list, "其他团队");
        String shown = titles(list).get(0);
        row(list, "其他团队").performClick();
        follow(OtherCompanyActivity.class);
        RecyclerView teams = list(current.getWindow().getDecorView());
        // The other-teams page first lists one header, for the team not shown on the tab; tapping
        // it unfolds that team's departments below it.
        waitFor(() -> titles(teams).size() == 1);
        String other = titles(teams).get(0);
        assertFalse(other.equals(shown));
        teams.getChildAt(0).performClick();
        waitFor(() -> titles(teams).size() > 1);
        assertEquals("Acme".equals(other) ? "[Acme, Engineering, Sales]" : "[Globex, Operations, Finance]", titles(teams).toString());
    }

    /** Waits for the portal's "my friends" row and taps it. */
    private void openFriends(RecyclerView portal) {
        // The starred header appearing marks the portal as loaded; the friends row is then found
        // with withText rather than through the portal's titles.
        waitFor(() -> titles(portal).contains("常用联系人"));
        row(withText("我的好友")).performClick();
        idle();
    }

    private String detailName() {
        return ((TextView) current.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void slowFirstSyncTabReloadsWithTeamDepartmentsAndStars() {
        // the server answers the organization's first sync only later: the tab loads before it ends
        AppServer.hold(".*/(companies|departments|organization)/diff/.*");
        RecyclerView list;
        try {
            loginAs("13800000001", "alice123");
            list = contactList();
            // The starred rows load before the organization sync finishes, so the team header is
            // still missing here.
            waitFor(() -> titles(list).contains("Dave Zhao"));
            assertFalse(titles(list).contains("Acme"));
            // the starred rows folded before the reload stay folded after it
            row(list, "常用联系人").performClick();
            waitFor(() -> !titles(list).contains("Dave Zhao"));
        } finally {
            // Released in finally, so a failed assertion cannot leave requests held for later
            // tests.
            AppServer.release();
        }
        waitFor(() -> titles(list).contains("Acme"));
        List<String> titles = titles(list);
        // After the sync the team header and its two departments come first, the other-teams row
        // is present, and the folded starred header is last.
        assertEquals("[Acme, Engineering, Sales]", titles.subList(0, 3).toString());
        assertTrue(titles.contains("其他团队"));
        assertEquals("常用联系人", titles.get(titles.size() - 1));
        row(list, "常用联系人").performClick();
        waitFor(() -> titles(list).contains("Dave Zhao") && !list.isAnimating());
        List<String> unfolded = titles(list);
        // Unfolding adds exactly the two starred rows after the header.
        assertEquals(titles.size() + 2, unfolded.size());
        assertEquals("[常用联系人, Carol Wang, Dave Zhao]", unfolded.subList(titles.size() - 1, unfolded.size()).toString());
    }

    @Test
    public void starredRowsFoldUnfoldAndOpen() {
        loginAs("13800000001", "alice123");
        RecyclerView list = contactList();
        waitFor(() -> titles(list).contains("Dave Zhao"));
        row(list, "常用联系人").performClick();
        // Folding hides both starred rows and keeps the header as the last row.
        waitFor(() -> !titles(list).contains("Carol Wang") && !titles(list).contains("Dave Zhao"));
        assertEquals("常用联系人", titles(list).get(titles(list).size() - 1));
        row(list, "常用联系人").performClick();
        waitFor(() -> titles(list).contains("Carol Wang") && titles(list).contains("Dave Zhao"));
        row(list, "Carol Wang").performClick();
        follow(UserDetailActivity.class);
        waitFor(() -> "Carol Wang".equals(detailName()));
    }

    @Test
    public void longPressRemovesStarFromTabAndServer() {
        loginAs("13800000001", "alice123");
        RecyclerView list = contactList();
        waitFor(() -> titles(list).contains("Carol Wang"));
        row(list, "Carol Wang").performLongClick();
        // Item 0 of the long-press menu removes the star, as the toast checked below confirms.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        waitFor(() -> !titles(list).contains("Carol Wang"));
        assertEquals("已移除常用联系人", toastText());
        Answer<List<StaffInfo>> stars = new Answer<>();
        // Asks UserTask for the stars, to check that the removal reached the server and not only
        // the list.
        UserTask.getInstance().getStarContacts(stars);
        assertEquals(1, stars.get().size());
        assertEquals("u4", stars.get().get(0).getUserId());
        // folding afterwards takes the one star left and keeps its header
        row(list, "常用联系人").performClick();
        waitFor(() -> !titles(list).contains("Dave Zhao"));
        assertEquals("常用联系人", titles(list).get(titles(list).size() - 1));
    }

    @Test
    public void starRemovedWhileFoldedStaysRemoved() {
        loginAs("13800000001", "alice123");
        RecyclerView list = contactList();
        waitFor(() -> titles(list).contains("Carol Wang"));
        // the server answers the removal only after the user has folded the starred rows
        AppServer.hold(".*/starstaffs/u3");
        try {
            row(list, "Carol Wang").performLongClick();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            // Folds while the removal request is still held, so the reply arrives with the rows
            // folded.
            row(list, "常用联系人").performClick();
            waitFor(() -> !titles(list).contains("Dave Zhao"));
        } finally {
            AppServer.release();
        }
        waitFor(() -> "已移除常用联系人".equals(ShadowToast.getTextOfLatestToast()));
        row(list, "常用联系人").performClick();
        waitFor(() -> titles(list).contains("Dave Zhao") && !list.isAnimating());
        // The removed star does not come back on unfolding, even though the removal finished while
        // the rows were folded.
        assertFalse(titles(list).contains("Carol Wang"));
    }

    @Test
    public void friendsListShowsFriendsAndOpensOne() {
        loginAs("13800000001", "alice123");
        openFriends(contactList());
        follow(FriendActivity.class);
        RecyclerView friends = list(current.getWindow().getDecorView());
        // The friends page lists exactly three friends, in the order asserted.
        waitFor(() -> titles(friends).size() == 3);
        assertEquals("[Bob Li, Erin Sun, Frank Liu]", titles(friends).toString());
        row(friends, "Erin Sun").performClick();
        follow(UserDetailActivity.class);
        waitFor(() -> "Erin Sun".equals(detailName()));
    }

    /** The list of the page in that container of the current screen. */
    private RecyclerView page(int container) {
        return list(((FragmentActivity) current).getSupportFragmentManager().findFragmentById(container).getView());
    }

    /** The main screen's "create group" option: the contact picker, on its portal. */
    private RecyclerView openPicker() {
        // Opens the main screen's menu item; the picker's portal page is the fragment in
        // R.id.container.
        shadowOf(current).clickMenuItem(cn.rongcloud.rce.kit.R.id.rce_main_create_group);
        follow(CreateGroupActivity.class);
        return page(R.id.container);
    }

    @Test
    public void pickerTicksAStarAndAFriend() {
        loginAs("13800000001", "alice123");
        RecyclerView portal = openPicker();
        waitFor(() -> titles(portal).contains("Carol Wang"));
        // In the picker, tapping a row ticks that member instead of opening their details.
        row(portal, "Carol Wang").performClick();
        openFriends(portal);
        RecyclerView friends = page(R.id.container);
        waitFor(() -> titles(friends).contains("Erin Sun"));
        row(friends, "Erin Sun").performClick();
        click(R.id.rce_pick_confirm);
        // the group is to have Alice herself (ticked from the start) and them
        assertEquals("[u1, u3, u5]", nextStarted().getStringArrayListExtra("groupMembers").toString());
    }

    @Test
    public void friendSearchFindsFriendsByName() {
        loginAs("13800000001", "alice123");
        RecyclerView portal = openPicker();
        // the search box shows on the friends page only: no search finds staff
        assertFalse(view(R.id.searchx_search_input).isShown());
        openFriends(portal);
        assertTrue(view(R.id.searchx_search_input).isShown());
        // The keyword is upper case, so a match must ignore case; it finds the two friends whose
        // names contain it.
        type(R.id.searchx_search_input, "LI");
        RecyclerView found = page(R.id.searchx_search_container);
        waitFor(() -> titles(found).size() == 2);
        assertEquals("[Bob Li, Frank Liu]", titles(found).toString());
        row(found, "Frank Liu").performClick();
        // Tapping a search result ticks it, so the checked ids hold the logged-in user and the
        // tapped friend.
        assertEquals("[u1, u6]", PickManager.getInstance().getCheckedStaffIds().toString());
    }
}
