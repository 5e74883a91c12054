/*
 * Drives the team-management screens end to end on top of AppTestBase. Each test logs in through
 * the real login screens, starts or follows the team Activities by Intent, and checks views, the
 * clipboard, toasts and started intents. A manager account opens TeamManageActivity with the
 * manage flag. A member reaches TeamInfoActivity through the contacts tab or directly, and the
 * quit page hands its result back to that screen. One test holds the server's team-info answer and
 * checks that the actions tapped meanwhile start nothing. Another files a join application through
 * the task singletons before the manager approves it in the UI.
 */
package cn.rongcloud.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import appserver.AppServer;

import cn.rongcloud.contact.R;
import cn.rongcloud.group.groupmanage.TeamApplyDetailActivity;
import cn.rongcloud.group.groupmanage.TeamApplyListActivity;
import cn.rongcloud.group.groupmanage.TeamCopuKouLingActivity;
import cn.rongcloud.group.groupmanage.TeamInfoActivity;
import cn.rongcloud.group.groupmanage.TeamJoinAndCreateActivity;
import cn.rongcloud.group.groupmanage.TeamQuitActicviy;
import cn.rongcloud.rce.AppTestBase;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.kit.ui.group.MyTeamCodeActivity;
import cn.rongcloud.rce.lib.OrganizationTask;

import io.rong.imkit.activity.RongWebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Team management: team info and the create page (from the contacts tab), copying name and code, approving, quitting. */
public class TeamManageTest extends AppTestBase {

    /**
     * Logs in as the manager and opens the manage screen for c1001 with the manage flag. The wait
     * on group_name marks the team's info as loaded, so callers can tap actions that need it.
     */
    private TeamManageActivity openManage() {
        loginAs("13800000001", "alice123");
        TeamManageActivity manage = start(new Intent(app, TeamManageActivity.class)
                .putExtra("companyId", "c1001").putExtra("manage", true));
        waitFor(() -> "Acme".contentEquals(((TextView) view(R.id.group_name)).getText()));
        return manage;
    }

    @Test
    public void managerCopiesNameInvitesAndCopiesJoinCode() {
        openManage();
        // The manager's view shows ly_permission. Tapping group_copy then puts the team name on
        // the clipboard, which clip() reads back.
        assertTrue(view(R.id.ly_permission).isShown());
        click(R.id.group_copy);
        assertEquals("Acme", clip());
        // The friend invite must start ForwardActivity, named by its class string, with fromManage
        // set to true.
        click(R.id.manage_invite_firend);
        Intent invite = nextStarted();
        assertEquals("cn.rongcloud.rce.kit.ui.forward.ForwardActivity", invite.getComponent().getClassName());
        assertTrue(invite.getBooleanExtra("fromManage", false));
        // The code page shows the team id c1001 as its code, and copying it also finishes the
        // page, so current is finishing afterwards.
        click(R.id.manage_invite_kouling);
        follow(TeamCopuKouLingActivity.class);
        assertEquals("c1001", ((TextView) view(R.id.tv_name)).getText().toString());
        click(R.id.group_copy);
        assertEquals("c1001", clip());
        assertTrue(current.isFinishing());
    }

    @Test
    public void actionsNeedingTheTeamsInfoWaitForIt() {
        loginAs("13800000001", "alice123");
        // the server answers the team's info only later; the manager closes the loading dialogs meanwhile
        AppServer.hold(".*/companies/c1001");
        try {
            start(new Intent(app, TeamManageActivity.class).putExtra("companyId", "c1001").putExtra("manage", true));
            // Closes the loading dialog the manage screen shows while it waits. None of the next
            // three clicks may start a screen, or follow below would get their intent instead of
            // MyTeamCodeActivity's.
            ShadowDialog.getLatestDialog().cancel();
            click(R.id.manage_invite_firend);
            click(R.id.manage_invite_wx);
            click(R.id.manage_invite_video);
            click(R.id.manage_invite_code);
            follow(MyTeamCodeActivity.class);
            // MyTeamCodeActivity opens its own loading dialog. With it closed, its loginButton
            // must start nothing while the answer is still held.
            ShadowDialog.getLatestDialog().cancel();
            click(cn.rongcloud.rce.kit.R.id.loginButton);
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // In finally, so the held answer is let go even when an assertion above fails.
            AppServer.release();
        }
        // Once released, the answer reaches the code page, which then fills iv_name with the team
        // name.
        waitFor(() -> "Acme".contentEquals(((TextView) view(cn.rongcloud.rce.kit.R.id.iv_name)).getText()));
    }

    @Test
    public void managerApprovesAnApplication() {
        // The applicant never logs in. toLogin only brings the app to the login screen, and the
        // task singletons then request a code for the new number and file the application with the
        // code the server recorded.
        toLogin();
        String mobile = "13900000009";
        Answer<String> sent = new Answer<>();
        AuthTask.getInstance().requestCode(mobile, "register", sent);
        sent.get();
        Answer<Object> applied = new Answer<>();
        // The reason string passed here is what tv_reason must show on the manager's list later.
        OrganizationTask.getInstance().applyJoinCompany("c1001", "Gina Hu", mobile, "新同事",
                AppServer.lastCode(mobile), null, applied);
        assertEquals(Boolean.TRUE, applied.get());
        typePasswordLogin("13800000001", "alice123");
        click(cn.rongcloud.rce.kit.R.id.loginButton);
        reachMain();

        // Started directly this time; the name wait again marks the team's info as loaded before
        // the new-applications entry is tapped.
        start(new Intent(app, TeamManageActivity.class).putExtra("companyId", "c1001").putExtra("manage", true));
        waitFor(() -> "Acme".contentEquals(((TextView) view(R.id.group_name)).getText()));
        click(R.id.manage_invite_new_friend);
        follow(TeamApplyListActivity.class);
        // The list loads asynchronously, so the test waits for the applicant's row before reading
        // tv_reason, which is the only application's reason.
        waitFor(() -> withText("Gina Hu") != null);
        assertEquals("新同事", ((TextView) view(R.id.tv_reason)).getText().toString());
        // confirmButton on the list opens the detail page. The one on the detail page approves,
        // finishes that page and shows the toast checked below.
        click(R.id.confirmButton);
        follow(TeamApplyDetailActivity.class);
        assertEquals("Gina Hu", ((TextView) view(R.id.name)).getText().toString());
        click(R.id.confirmButton);
        waitFor(() -> current.isFinishing());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        // A fresh list, started with a code extra instead of companyId, must now show the
        // application as approved.
        start(new Intent(app, TeamApplyListActivity.class).putExtra("code", "c1001"));
        waitFor(() -> withText("已同意") != null);
    }

    /** The contacts tab's row titled title, once listed. */
    private View contactsRow(String title) {
        click(cn.rongcloud.rce.kit.R.id.rce_tab_contacts);
        // The fragment is looked up by tag tab1 in current's manager, so current must be the main
        // screen, which loginAs leaves on top.
        RecyclerView list = ((FragmentActivity) current).getSupportFragmentManager().findFragmentByTag("tab1").getView()
                .findViewById(R.id.recyclerView);
        waitFor(() -> texts(list, R.id.rce_title).contains(title));
        // texts() has just laid the list out, so a title's index in its result is also that row's
        // child index.
        return list.getChildAt(texts(list, R.id.rce_title).indexOf(title));
    }

    @Test
    public void memberOpensTeamInfoFromContactsTab() {
        loginAs("13800000002", "bob12345");
        contactsRow("Acme").performClick();
        follow(TeamInfoActivity.class);
        waitFor(() -> "Acme".contentEquals(((TextView) view(R.id.group_name)).getText()));
        // The member count and address must match the seeded team.
        assertEquals("4人", ((TextView) view(R.id.groupNum)).getText().toString());
        assertEquals("1 Harbour Road", ((TextView) view(R.id.groupLocation)).getText().toString());
    }

    @Test
    public void joinOrCreateRowOpensTheCreateTeamPage() {
        loginAs("13800000002", "bob12345");
        contactsRow("加入/创建团队").performClick();
        follow(TeamJoinAndCreateActivity.class);
        click(R.id.rl_create);
        RongWebviewActivity page = follow(RongWebviewActivity.class);
        assertEquals("https://app.example:1443/h5/create-team.html", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void memberQuitsTeamAfterChoosingAReason() {
        loginAs("13800000002", "bob12345");
        // Started directly to keep a handle on info, which receives the quit result below. The
        // quit page's nav option stays disabled until a reason is chosen.
        TeamInfoActivity info = start(new Intent(app, TeamInfoActivity.class).putExtra("companyId", "c1001"));
        click(R.id.tv_quict);
        TeamQuitActicviy quit = follow(TeamQuitActicviy.class);
        assertFalse(view(R.id.tv_custom_nav_option).isEnabled());
        // row() climbs from the reason's text to its list item, which handles the tap.
        row(withText("重复加入")).performClick();
        idle();
        click(R.id.tv_custom_nav_option);
        // The positive button of the confirm prompt sends the quit. The page then finishes with
        // RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(cn.rongcloud.rce.kit.R.id.widget_prompt_positive).performClick();
        waitFor(quit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(quit).getResultCode());
        // Robolectric does not deliver results by itself. The test takes the intent info started
        // for a result and feeds RESULT_OK back, after which info must finish.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(info.isFinishing());
    }

    @Test
    public void managerCannotQuitOwnTeam() {
        loginAs("13800000001", "alice123");
        start(new Intent(app, TeamQuitActicviy.class).putExtra("companyId", "c1001"));
        row(withText("其他")).performClick();
        idle();
        click(R.id.tv_custom_nav_option);
        // The manager confirms like a member, but the quit is refused. The toast is waited for
        // since the answer is asynchronous, and the quit page must stay open.
        ShadowDialog.getLatestDialog().findViewById(cn.rongcloud.rce.kit.R.id.widget_prompt_positive).performClick();
        waitFor(() -> "团队管理员不能退出团队".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(current.isFinishing());
    }

    /**
     * Reads the primary clip's first item as text; with nothing copied the call chain throws and
     * the test fails.
     */
    private String clip() {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
