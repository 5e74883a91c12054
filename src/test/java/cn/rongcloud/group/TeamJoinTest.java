/*
 * Covers joining a team and the team's invite tools, mostly through the UI with ChatTestBase
 * helpers. Sign-up tests choose the join card, then either enter a team code or skip as a visitor.
 * Other tests read the invite code from the manage screen, return scanned text to the join form,
 * forward the invite link into a chat and read the sent message's JSON, share and save the QR
 * card, and handle applications as the manager. Applications are created directly through AuthTask
 * and OrganizationTask before the manager logs in. Results between activities are passed back by
 * hand, because Robolectric does not deliver them.
 */
package cn.rongcloud.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import appserver.AppServer;

import cn.rongcloud.common.manager.CacheManager;
import cn.rongcloud.common.share.UMShareActivity;
import cn.rongcloud.group.groupmanage.TeamApplyListActivity;
import cn.rongcloud.group.groupmanage.TeamApplyResultActivity;
import cn.rongcloud.group.groupmanage.TeamCopuKouLingActivity;
import cn.rongcloud.group.groupmanage.TeamInviteActionActivity;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.chat.ChatTestBase;
import cn.rongcloud.rce.kit.ui.forward.ForwardActivity;
import cn.rongcloud.rce.kit.ui.group.JoinTeamActivity;
import cn.rongcloud.rce.kit.ui.group.MyTeamCodeActivity;
import cn.rongcloud.rce.kit.ui.group.ScanTeamActivity;
import cn.rongcloud.rce.kit.ui.login.ApplySuccessActivity;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.model.WOrganization.OrganizationApplyPageBean;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Joining a team: while registering, by the team's code, by scanning; the team's link and QR card; applications. */
public class TeamJoinTest extends ChatTestBase {

    /** An unknown number logs in by SMS code, names itself and chooses the "join a team" card. */
    private void signUpChoosingJoin(String mobile, String name) {
        // After the sign-up steps, rl_group picks the join option and loginButton submits the
        // name, which leads to the join form.
        toSignUp(mobile);
        click(R.id.rl_group);
        type(R.id.loginAccount, name);
        click(R.id.loginButton);
        follow(JoinTeamActivity.class);
    }

    @Test
    public void registerJoiningAcmeThenGoOnAsVisitor() {
        signUpChoosingJoin("13900000009", "Gina Hu");
        // The team's id c1001 is entered as the code, the same id the manage screens are started
        // with.
        type(R.id.et_code, "c1001");
        click(R.id.loginButton);
        follow(ApplySuccessActivity.class);
        // The success text must contain the typed name followed by the mobile number in full-width
        // parentheses.
        assertTrue(((TextView) view(R.id.tv_apply_success)).getText().toString().contains("Gina Hu（13900000009）"));
        click(R.id.btn_apply_enter);
        // Entering from the success screen reaches the main screen, and the name typed at sign-up
        // becomes the cached user name.
        reachMain();
        assertEquals("Gina Hu", CacheManager.getInstance().getUserName());
    }

    @Test
    public void registerChoosingJoinThenSkipAsVisitor() {
        signUpChoosingJoin("13900000009", "Visitor Vic");
        // Skipping joins no team, but the typed name is still kept as the user name.
        click(R.id.enterBytton);
        reachMain();
        assertEquals("Visitor Vic", CacheManager.getInstance().getUserName());
    }

    @Test
    public void erinJoinsAcmeByTheCodeOnItsInviteCodeScreen() {
        loginAs("13800000001", "alice123");
        start(new Intent(app, TeamManageActivity.class).putExtra("companyId", "c1001").putExtra("manage", true));
        waitFor(() -> "Acme".contentEquals(((TextView) view(R.id.group_name)).getText()));
        click(R.id.manage_invite_kouling);
        follow(TeamCopuKouLingActivity.class);
        // The code is read from the invite-code screen rather than fixed in the test, so it
        // follows whatever the server issues.
        String code = ((TextView) view(R.id.tv_name)).getText().toString();
        back();
        // Two backs close the code screen and the manage screen before the user switch.
        back();
        switchUser("13800000005", "erin1234");
        start(new Intent(app, TeamInviteActionActivity.class));
        click(R.id.rl_kouling);
        follow(JoinTeamActivity.class);
        type(R.id.et_code, code);
        click(R.id.loginButton);
        // The join form finishing marks the application as sent; the toast is checked after that.
        waitFor(() -> current.isFinishing());
        assertEquals("申请成功", toastText());
    }

    @Test
    public void scanOfAWrongCodeIsRefusedAndOfAcmesCodeApplies() {
        loginAs("13800000005", "erin1234");
        start(new Intent(app, TeamInviteActionActivity.class));
        // rl_create also leads to the join form, from which the scanner is started.
        click(R.id.rl_create);
        JoinTeamActivity join = follow(JoinTeamActivity.class);
        // An unknown team code produces an error toast and keeps the form open, so a second scan
        // can follow.
        scan(join, "x9999");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("团队不存在", toastText());
        assertFalse(join.isFinishing());
        // scanButton starts the scanner again for the second try.
        click(R.id.scanButton);
        scan(join, "c1001");
        waitFor(join::isFinishing);
        assertEquals("申请成功", toastText());
    }

    /** Types the decoded text into the scanner stand-in; its answer goes back to the join form. */
    private void scan(JoinTeamActivity join, String text) {
        // The scanner returns the typed text as its result and finishes. That result is then
        // delivered to the join form by hand.
        ScanTeamActivity scanner = follow(ScanTeamActivity.class);
        type(R.id.rce_scan_team_text, text);
        click(R.id.rce_scan_team_done);
        assertTrue(scanner.isFinishing());
        back();
        // The intent the form used to launch the scanner is what lets receiveResult match the
        // form's pending request.
        shadowOf(join).receiveResult(shadowOf(join).getNextStartedActivityForResult().intent,
                shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void inviteLinkSentIntoAChatIsAbsolute() throws Exception {
        loginAlice();
        // A message is sent first, so that a conversation with u3 exists before the forward screen
        // lists its targets.
        openChat(Conversation.ConversationType.PRIVATE, "u3");
        send("早");
        start(new Intent(app, TeamManageActivity.class).putExtra("companyId", "c1001").putExtra("manage", true));
        waitFor(() -> "Acme".contentEquals(((TextView) view(R.id.group_name)).getText()));
        click(R.id.manage_invite_firend);
        follow(ForwardActivity.class);
        // Picking the conversation row forwards the invite link into it as a rich-content message.
        row(shown("Carol")).performClick();
        RichContentMessage[] sent = new RichContentMessage[1];
        // The callback writes into a one-element array because a local captured by an anonymous
        // class must be effectively final. sent[0] is read right after this call, so the check
        // relies on the callback having already run.
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "u3",
                new RongIMClient.ResultCallback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation c) {
                        sent[0] = (RichContentMessage) c.getLatestMessage();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        // The encoded JSON of the forwarded message carries the link under "url". It must be
        // absolute, with scheme, host and port, and carry the team name, team id and sender id as
        // query parameters.
        assertEquals("https://app.example:1443/api/h5?orgName=Acme&orgUid=c1001&userUid=u1",
                new JSONObject(new String(sent[0].encode(), StandardCharsets.UTF_8)).getString("url"));
    }

    @Test
    public void qrCardIsSharedWithItsPictureAndSavedToPictures() throws Exception {
        loginAs("13800000001", "alice123");
        start(new Intent(app, TeamManageActivity.class).putExtra("companyId", "c1001").putExtra("manage", true));
        waitFor(() -> "Acme".contentEquals(((TextView) view(R.id.group_name)).getText()));
        click(R.id.manage_invite_code);
        MyTeamCodeActivity card = follow(MyTeamCodeActivity.class);
        waitFor(() -> "Acme".contentEquals(((TextView) view(R.id.iv_name)).getText()));
        // The team name and the QR image both load asynchronously and are awaited before sharing.
        waitFor(() -> ((ImageView) view(R.id.iv_code)).getDrawable() != null);
        // FileProvider keeps the roots it first read, under an earlier test's data folder: a new process reads them anew.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // loginButton on the card starts the share screen for the card's picture.
        click(R.id.loginButton);
        UMShareActivity share = follow(UMShareActivity.class);
        Intent sheet = nextStarted();
        // The share screen starts a chooser. The actual send intent is its EXTRA_INTENT, which
        // holds the subject and a content Uri for the picture.
        Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Acme", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Opening the Uri through the content resolver and decoding it shows that the Uri resolves
        // to a readable image.
        try (InputStream in = app.getContentResolver().openInputStream(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
        // Finishing the chooser with RESULT_OK hands control back to the share screen, which
        // back() then closes.
        shadowOf(share).receiveResult(sheet, Activity.RESULT_OK, null);
        back();
        // the share done, the card reloads its team's QR info (its loading dialog shows until the server answers)
        shadowOf(card).receiveResult(share.getIntent(), shadowOf(share).getResultCode(), null);
        // The latest dialog is the reload's loading dialog. It must be showing right away and
        // close once the server answers.
        Dialog reload = ShadowDialog.getLatestDialog();
        assertTrue(reload.isShowing());
        waitFor(() -> !reload.isShowing());
        // scanButton on the card saves the picture. The expected toast comes from the app's own
        // string resource.
        click(R.id.scanButton);
        assertEquals(app.getString(R.string.common_save_image_success), toastText());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file must land in the public Pictures folder, and it must decode as an
        // image.
        assertEquals(1, saved.length);
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
    }

    /** New numbers apply to join Acme (named "Applicant " and their last two digits), then Alice logs in. */
    private void appliedThenAliceLogsIn(String... mobiles) {
        // Applications are made before anyone logs in. Each number first requests a code, which
        // AppServer.lastCode then reads back for the apply call.
        toLogin();
        for (String mobile : mobiles) {
            Answer<String> sent = new Answer<>();
            AuthTask.getInstance().requestCode(mobile, "register", sent);
            sent.get();
            Answer<Object> applied = new Answer<>();
            // substring(9) keeps the characters from index 9 on. For 13900000011 that is "11", so
            // the applicant is named "Applicant 11".
            OrganizationTask.getInstance().applyJoinCompany("c1001", "Applicant " + mobile.substring(9), mobile, null,
                    AppServer.lastCode(mobile), null, applied);
            // The apply answer must be exactly Boolean.TRUE.
            assertEquals(Boolean.TRUE, applied.get());
        }
        typePasswordLogin("13800000001", "alice123");
        click(R.id.loginButton);
        reachMain();
    }

    @Test
    public void managerRejectsABatch() {
        appliedThenAliceLogsIn("13900000011", "13900000012");
        start(new Intent(app, TeamApplyListActivity.class).putExtra("code", "c1001"));
        waitFor(() -> withText("Applicant 11") != null && withText("Applicant 12") != null);
        // tv_custom_nav_option switches the list into multi-select mode, and with nothing selected
        // the reject button is disabled.
        click(R.id.tv_custom_nav_option);
        assertFalse(view(R.id.rejectButton).isEnabled());
        for (String name : new String[]{"Applicant 11", "Applicant 12"}) {
            // Each row's select image adds that row to the batch.
            row(withText(name)).findViewById(R.id.iv_select_image).performClick();
        }
        click(R.id.rejectButton);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("操作成功", toastText());
        // After the batch is handled, the bottom action bar is hidden.
        assertFalse(view(R.id.ll_bottom).isShown());
        // Every row's status button must then show the rejected text, in list order. The list
        // refreshes asynchronously, so the test waits for it.
        waitFor(() -> texts(view(R.id.list_friends), R.id.confirmButton).equals(List.of("已拒绝", "已拒绝")));
        // nothing is selected now: back in multi-select mode, agreeing waits for a selection
        click(R.id.tv_custom_nav_option);
        assertFalse(view(R.id.agreeButton).isEnabled());
    }

    @Test
    public void handledApplicationOpensItsResult() {
        appliedThenAliceLogsIn("13900000011");
        // Alice agreed to it into Engineering earlier (on another of her devices)
        Answer<OrganizationApplyPageBean> list = new Answer<>();
        // Requests page 1 with up to 20 applications. The first row is the single application made
        // above.
        OrganizationTask.getInstance().organizationGetApplyList("c1001", 1, 20, null, list);
        Answer<Object> agreed = new Answer<>();
        // The application is handled directly through OrganizationTask, into department d1 named
        // Engineering, before the list screen opens.
        OrganizationTask.getInstance().organizationHandleApply(List.of(list.get().getRows().get(0).getApplyUid()), "1",
                List.of("d1"), List.of("Engineering"), agreed);
        agreed.get();
        start(new Intent(app, TeamApplyListActivity.class).putExtra("code", "c1001"));
        // The list must show the handled status before the row is opened.
        waitFor(() -> withText("已同意") != null);
        row(withText("Applicant 11")).performClick();
        follow(TeamApplyResultActivity.class);
        // The result screen loads the application asynchronously, then shows its status, the
        // applicant's number and the department row with the agreed department.
        waitFor(() -> "已同意".contentEquals(((TextView) view(R.id.tv_button)).getText()));
        assertEquals("13900000011", ((TextView) view(R.id.phone)).getText().toString());
        assertEquals("Engineering", ((TextView) view(R.id.department_title)).getText().toString());
        assertTrue(view(R.id.ll_department).isShown());
    }
}
