/*
 * Drives the me tab of a running app through Robolectric, logging in through the shared test base
 * and checking each row's job end to end against the test AppServer: renaming a visitor, saving
 * the customer service picture, copying the phone number and the download link, opening web pages,
 * turning on debug mode, the update dialog, losing the session, and the ad check on return from
 * the background. Most tests start at toMeTab, click a row, follow the started activity and then
 * assert on views, toasts, the clipboard or the latest dialog. backWithResult hands a finished
 * screen's result back by hand, because under Robolectric a caller gets a result only when the
 * test delivers it. forgetUpdateCheck clears UpdateApp's static fields after each test, because
 * statics outlive a single test in one JVM.
 */
package cn.rongcloud.rce.kit.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import appserver.AppServer;

import cn.rongcloud.rce.AppTestBase;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.MainActivity;
import cn.rongcloud.rce.kit.ui.favorites.activity.FavoritesListActivity;
import cn.rongcloud.rce.kit.ui.login.LoginActivity;
import cn.rongcloud.rce.kit.ui.oa.RceWebViewActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.kit.update.UpdateApp;
import cn.rongcloud.widget.ListItemTextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** The me tab's jobs, from the launcher, as Alice (staff) or a new visitor. */
public class MeJobsTest extends AppTestBase {

    /** The update check runs once a process; the next test is a new start of the app. */
    @After
    public void forgetUpdateCheck() throws ReflectiveOperationException {
        // Each named static field is set to null by reflection; if they stayed set, the previous
        // test's version info, dialog and context would carry into the next test, which the
        // comment above treats as a fresh start of the app.
        for (String name : new String[]{"appVersionInfo", "alertDialog", "context"}) {
            Field f = UpdateApp.class.getDeclaredField(name);
            f.setAccessible(true);
            // The first null is the receiver, which works only because these fields are static.
            f.set(null, null);
        }
    }

    /**
     * Every staff test starts here: Alice logs in, and then the me tab is selected.
     */
    private void toMeTab() {
        loginAs("13800000001", "alice123");
        click(R.id.rce_tab_me);
    }

    private String detail(int id) {
        // The cast throws ClassCastException if the id names any view other than a
        // ListItemTextView.
        return ((ListItemTextView) view(id)).getDetail();
    }

    /** current has finished with a result; it reaches below (which asked for it), and below comes back. */
    private void backWithResult(Activity below) {
        // The result code and intent are read from current before back() changes which activity is
        // current.
        ShadowActivity done = shadowOf(current);
        // This takes the pending request off below's queue, so it can be delivered only once; a
        // second call for the same request gets null, and request.intent would then throw.
        ShadowActivity.IntentForResult request = shadowOf(below).getNextStartedActivityForResult();
        // Delivers the result to below's onActivityResult with the original request, as the system
        // would on a device.
        shadowOf(below).receiveResult(request.intent, done.getResultCode(), done.getResultIntent());
        // back() must land on below, which proves the finished screen sat directly on top of it.
        assertEquals(below, back());
    }

    /** Runs the main looper for a while of real time: answers still on their way come in. */
    private static void settle() {
        // A 1500 ms deadline on the wall clock: the condition stays false until then, so the
        // looper keeps running for at least 1.5 s of real time.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void visitorRenamesAndMeTabShowsTheName() {
        // A number that is not yet registered goes through sign-up and becomes a visitor, so the
        // visitor profile screen opens rather than the staff one.
        toSignUp("13900000009");
        type(R.id.loginAccount, "Visitor Vic");
        click(R.id.loginButton);
        MainActivity main = reachMain();
        click(R.id.rce_tab_me);
        click(R.id.ll_set_user_info);
        Activity profile = follow(SetMyVisitorProfileActivity.class);
        assertEquals("Visitor Vic", detail(R.id.liv_name));
        click(R.id.liv_name);
        follow(VisitorModifyNameActivity.class);
        assertEquals("Visitor Vic", ((TextView) view(R.id.et_modify_name)).getText().toString());

        // A name of only spaces is refused with a toast and the screen stays open, so the check
        // trims the name before testing it for empty.
        type(R.id.et_modify_name, "  ");
        click(R.id.tv_right_title);
        assertEquals("姓名不能为空", toastText());
        assertFalse(current.isFinishing());

        type(R.id.et_modify_name, "Victor Wu");
        click(R.id.tv_right_title);
        // The screen finishes only after the server answers the save, so the test waits for that
        // instead of checking at once.
        waitFor(() -> current.isFinishing());
        // The first result hop: the rename screen's result updates the profile's name row.
        backWithResult(profile);
        assertEquals("Victor Wu", detail(R.id.liv_name));
        click(R.id.imgbtn_custom_nav_back);
        // The second hop: the profile's own result updates the me tab's name.
        backWithResult(main);
        // At this point the name comes from the returned result, before the tab's own fetch has
        // answered.
        assertEquals("Victor Wu", ((TextView) view(R.id.tv_user_name)).getText().toString());
        // The me tab's own fetch on its return gets the name the server stored.
        settle();
        assertEquals("Victor Wu", ((TextView) view(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void customerServicePictureIsSavedToPictures() {
        toMeTab();
        click(R.id.rce_kefu_item);
        // Confirms the save prompt; idle() then lets the file write and the media scan run on the
        // main looper.
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_prompt_positive).performClick();
        idle();
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file is saved: a non-empty PNG. Its path is the one given to the media
        // scanner, so it shows in the gallery.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
        assertEquals(saved[0].getAbsolutePath(), ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals("已保存到相册", toastText());
    }

    @Test
    public void sessionEndBringsBackOneLoginScreen() {
        toMeTab();
        // The server forgets every session (it starts over).
        AppServer.reset();
        click(R.id.rce_about_item);
        follow(AboutActivity.class);
        back(); // the me tab asks the server again
        // Losing the session sends the app to the login screen with the RE_LOGIN flag set.
        LoginActivity login = follow(LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra(Const.RE_LOGIN, false));
        // settle() lets any other answers still in flight fail too. A null from
        // peekNextStartedActivity proves that none of them started a second login screen.
        settle();
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void staffProfileRowsAndCopyingThePhoneNumber() {
        toMeTab();
        click(R.id.ll_set_user_info);
        follow(SetMyStaffProfileActivity.class);
        assertEquals("13800000001", detail(R.id.liv_cellphone));
        assertEquals("010-5550101", detail(R.id.liv_phone));
        assertEquals("alice@acme.example", detail(R.id.liv_email));
        assertEquals("General manager", detail(R.id.liv_post));
        click(R.id.liv_cellphone);
        // Item 0 of the cellphone row's list dialog is the copy action; the clipboard check below
        // confirms it.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("13800000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", toastText());
    }

    @Test
    public void favouritesOpen() {
        toMeTab();
        click(R.id.liv_me_favorites);
        follow(FavoritesListActivity.class);
        assertTrue(withText("我的收藏") != null);
    }

    @Test
    public void threeQuickTapsOnAboutTurnDebugModeOn() {
        toMeTab();
        click(R.id.rce_about_item);
        follow(AboutActivity.class);
        // The debug row stays hidden until debug mode is on.
        assertFalse(view(R.id.rl_rce_debug).isShown());
        TextView name = withText(app.getString(R.string.app_name));
        name.performClick();
        name.performClick();
        // Two taps are not enough. The check passes whether there is no dialog yet or only an
        // earlier one that was already dismissed.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // No looper time passes between the taps, so all three count as quick; the third one opens
        // the confirm prompt.
        name.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_prompt_positive).performClick();
        assertEquals("已开启调试模式", toastText());
        // Once debug mode is on, the debug row is shown, and it opens DebugActivity.
        click(R.id.rl_rce_debug);
        follow(DebugActivity.class);
    }

    @Test
    public void tutorialAndFeedbackPagesOpen() {
        toMeTab();
        int[] rows = {R.id.liv_me_jiaocheng, R.id.liv_me_feedback};
        String[] urls = {"https://app.example:1443/h5/tutorial.html", "https://app.example:1443/h5/feedback.html"};
        // rows and urls are paired by index. Each page is checked by the URL its WebView last
        // loaded, and back() returns to the me tab for the next row.
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            RceWebViewActivity page = follow(RceWebViewActivity.class);
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.rce_web_view)).getLastLoadedUrl());
            back();
        }
    }

    @Test
    public void downloadLinkIsCopied() {
        toMeTab();
        click(R.id.rce_down_item);
        // Confirming the prompt copies the download link to the clipboard rather than opening it.
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_prompt_positive).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("https://app.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", toastText());
    }

    @Test
    public void newerVersionShowsDialogRedDotsAndUpdateRow() {
        // Version code 102 is above the installed 101, so the check at login finds an update.
        AppServer.publishVersion(102, "1.3.2", "Faster sync.");
        toMeTab();
        // The dialog appears only after the server answers, so the test waits for it; instanceof
        // also rules out a null latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("V1.3.2", ((TextView) dialog.findViewById(R.id.dialog_update_version)).getText().toString());
        // Closing the dialog leaves the update marks in place: both the tab's red dot and the
        // about row's red dot stay shown.
        dialog.findViewById(R.id.dialog_close).performClick();
        assertTrue(view(R.id.rce_tab_me_red_dot).isShown());
        assertTrue(view(R.id.rce_about_red).isShown());
        click(R.id.rce_about_item);
        follow(AboutActivity.class);
        // The version row appears only when a newer version exists; MeTest checks that it is
        // hidden otherwise.
        click(R.id.rl_rce_version);
        follow(VersionUpdateActivity.class);
        assertEquals("V1.3.2", ((TextView) view(R.id.tv_item_version_name)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void returnFromBackgroundAsksForTheAd() throws ReflectiveOperationException {
        // The operator switches the ad on (the page entry "check").
        AppServer.setH5Link("check", "check");
        // Android creates the manifest's providers at process start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        toMeTab();
        // AppTestBase keeps its ActivityControllers in the private list started, and reflection
        // reads that list to find the controller behind current.
        Field f = AppTestBase.class.getDeclaredField("started");
        f.setAccessible(true);
        ActivityController<?> top = null;
        for (ActivityController<?> c : (List<ActivityController<?>>) f.get(this)) {
            // The last controller whose activity is current wins. If none matches, top stays null
            // and pause() below would throw.
            top = c.get() == current ? c : top;
        }
        // Clearing the log first means any ad log line found later was written during this
        // background round trip.
        ShadowLog.clear();
        top.pause().stop(); // home key
        // ProcessLifecycleOwner reports the process as stopped only after a short delay, so one
        // second of looper time lets the app count as backgrounded; no ad is asked for on leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowLog.getLogsForTag("AdStandIn").isEmpty());
        top.restart().resume(); // back to the app
        idle();
        // Coming back to the foreground is what writes the ad log line.
        assertFalse(ShadowLog.getLogsForTag("AdStandIn").isEmpty());
    }
}

