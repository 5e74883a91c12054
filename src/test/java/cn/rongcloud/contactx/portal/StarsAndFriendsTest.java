package cn.rongcloud.contactx.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import appserver.AppServer;

import cn.rongcloud.contact.R;
import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.picker.portal.ContactMultiPickActivity;
import cn.rongcloud.rce.AppTestBase;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The contacts tab's starred contacts and the friends (list, picker page, search); Alice stars Carol and Dave. */
public class StarsAndFriendsTest extends AppTestBase {

    private RecyclerView contactList() {
        click(cn.rongcloud.rce.kit.R.id.rce_tab_contacts);
        View tab = ((FragmentActivity) current).getSupportFragmentManager().findFragmentByTag("tab1").getView();
        return tab.findViewById(R.id.recyclerView);
    }

    private static RecyclerView list(View root) {
        return root.findViewById(R.id.recyclerView);
    }

    private static List<String> titles(RecyclerView list) {
        return texts(list, R.id.rce_title);
    }

    private static View row(RecyclerView list, String title) {
        List<String> titles = titles(list);
        assertTrue(title + " not in " + titles, titles.contains(title));
        return list.getChildAt(titles.indexOf(title));
    }

    /** Waits for the portal's "my friends" row and taps it. */
    private void openFriends(RecyclerView portal) {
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
            waitFor(() -> titles(list).contains("Dave Zhao"));
            assertFalse(titles(list).contains("Acme"));
        } finally {
            AppServer.release();
        }
        waitFor(() -> titles(list).contains("Acme"));
        List<String> titles = titles(list);
        assertEquals("[Acme, Engineering, Sales]", titles.subList(0, 3).toString());
        assertEquals("[常用联系人, Carol Wang, Dave Zhao]", titles.subList(titles.size() - 3, titles.size()).toString());
    }

    @Test
    public void starredRowsFoldUnfoldAndOpen() {
        loginAs("13800000001", "alice123");
        RecyclerView list = contactList();
        waitFor(() -> titles(list).contains("Dave Zhao"));
        row(list, "常用联系人").performClick();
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
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        waitFor(() -> !titles(list).contains("Carol Wang"));
        assertEquals("已移除常用联系人", toastText());
        Answer<List<StaffInfo>> stars = new Answer<>();
        UserTask.getInstance().getStarContacts(stars);
        assertEquals(1, stars.get().size());
        assertEquals("u4", stars.get().get(0).getUserId());
        // folding afterwards takes the one star left and keeps its header
        row(list, "常用联系人").performClick();
        waitFor(() -> !titles(list).contains("Dave Zhao"));
        assertEquals("常用联系人", titles(list).get(titles(list).size() - 1));
    }

    @Test
    public void friendsListShowsFriendsAndOpensOne() {
        loginAs("13800000001", "alice123");
        openFriends(contactList());
        follow(FriendActivity.class);
        RecyclerView friends = list(current.getWindow().getDecorView());
        waitFor(() -> titles(friends).size() == 3);
        assertEquals("[Bob Li, Erin Sun, Frank Liu]", titles(friends).toString());
        row(friends, "Erin Sun").performClick();
        follow(UserDetailActivity.class);
        waitFor(() -> "Erin Sun".equals(detailName()));
    }

    @Test
    public void pickerTicksAStarAndAFriend() {
        loginAs("13800000001", "alice123");
        ContactMultiPickActivity pick = start(new Intent(app, ContactMultiPickActivity.class));
        RecyclerView portal = list(pick.getSupportFragmentManager().getFragments().get(0).getView());
        waitFor(() -> titles(portal).contains("Carol Wang"));
        row(portal, "Carol Wang").performClick();
        openFriends(portal);
        RecyclerView friends = list(pick.getSupportFragmentManager().findFragmentById(R.id.container).getView());
        waitFor(() -> titles(friends).contains("Erin Sun"));
        row(friends, "Erin Sun").performClick();
        click(R.id.rce_pick_confirm);
        assertEquals("[u3, u5]", shadowOf(pick).getResultIntent().getStringArrayListExtra("pickedIds").toString());
    }

    @Test
    public void friendSearchFindsFriendsByName() {
        loginAs("13800000001", "alice123");
        ContactMultiPickActivity pick = start(new Intent(app, ContactMultiPickActivity.class));
        openFriends(list(pick.getSupportFragmentManager().getFragments().get(0).getView()));
        type(R.id.searchx_search_input, "LI");
        RecyclerView found = list(pick.getSupportFragmentManager().findFragmentById(R.id.searchx_search_container).getView());
        waitFor(() -> titles(found).size() == 2);
        assertEquals("[Bob Li, Frank Liu]", titles(found).toString());
        row(found, "Frank Liu").performClick();
        assertEquals("[u6]", PickManager.getInstance().getCheckedStaffIds().toString());
    }
}
