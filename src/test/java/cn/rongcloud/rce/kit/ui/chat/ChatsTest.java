/*
 * End-to-end tests of the chats tab, a conversation's settings and related lists, each starting
 * from login. Other devices and users act through ask, an OkHttp client that signs in with
 * signInElsewhere and then sends that session's cookie on later requests. receive drops messages
 * straight into the local store. chat and history read stored conversation state back, while the
 * screens are driven by the ChatTestBase and AppTestBase helpers.
 */
package cn.rongcloud.rce.kit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import appserver.AppServer;

import cn.rongcloud.group.GroupJoinApprovalListActivity;
import cn.rongcloud.group.groupmanage.TeamApplyListActivity;
import cn.rongcloud.group.search.activities.GroupMemberListActivity;
import cn.rongcloud.rce.kit.ui.MainActivity;
import cn.rongcloud.rce.kit.ui.file.FileListActivity;
import cn.rongcloud.rce.kit.ui.preview.ConversationPicturesPreviewActivity;
import cn.rongcloud.rce.kit.ui.widget.LoginStatusBar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.common.JSONUtils;
import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.conversation.RongConversationActivity;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.LocalStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chats tab, a conversation and its settings, from login on; other devices, users and robots act through the stand-ins. */
public class ChatsTest extends ChatTestBase {

    @Test
    public void sentTextIsListedInChatsAndItsRowOpensTheChat() {
        loginAlice();
        openChat(Conversation.ConversationType.PRIVATE, "u2");
        send("明天开会");
        shown("明天开会");
        back();
        // The chat's row is found by its last message. Clicking it only records a start, which
        // nextStarted returns for checking.
        row(shown("明天开会")).performClick();
        Intent chat = nextStarted();
        assertEquals(RongConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra(RouteUtils.TARGET_ID));
    }

    @Test
    public void pinAndDoNotDisturbAreSavedAndReadBack() {
        loginAlice();
        openChat(Conversation.ConversationType.PRIVATE, "u2");
        send("hi");
        click(R.id.rc_settings);
        // The settings click only records an intent. resolved turns it into the Activity that is
        // started and then checked to be ChatDetailActivity.
        start(resolved(nextStarted()));
        assertTrue(current instanceof ChatDetailActivity);
        switchOf(cn.rongcloud.rce.kit.R.id.setChatTop).performClick();
        switchOf(cn.rongcloud.rce.kit.R.id.setChatNotifyState).performClick();
        // Pin and mute are saved asynchronously, so the stored conversation is polled until both
        // flags show.
        waitFor(() -> chat("u2").isTop()
                && chat("u2").getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);

        current.finish();
        // Reopening settings through the CONVERSATION_SETTINGS action shows that the switches are
        // read back from storage, not kept from the finished screen.
        start(resolved(new Intent("io.rong.imkit.intent.action.CONVERSATION_SETTINGS").setPackage(app.getPackageName())
                .putExtra(RouteUtils.CONVERSATION_TYPE, Conversation.ConversationType.PRIVATE.getValue())
                .putExtra(RouteUtils.TARGET_ID, "u2")));
        waitFor(() -> switchOf(cn.rongcloud.rce.kit.R.id.setChatTop).isChecked()
                && switchOf(cn.rongcloud.rce.kit.R.id.setChatNotifyState).isChecked());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chatFilesListTheFilesAndChatPicturesThePictures() throws IOException {
        File picture = new File(app.getCacheDir(), "received.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Before Alice logs in, u4 sends her two files and two copies of one picture. The file
        // list must then show both names and the pictures screen two images.
        for (String name : new String[]{"周报.pdf", "预算.xlsx"}) {
            receive("u4", "u1", new FileMessage(JSONUtils.write("name", name,
                    "remoteUrl", "https://files.example:1443/api/files/u4/" + name)));
            receive("u4", "u1", ImageMessage.obtain(Uri.fromFile(picture), Uri.fromFile(picture), true));
        }
        loginAlice();
        openChat(Conversation.ConversationType.PRIVATE, "u4");
        openSettings();
        click(cn.rongcloud.rce.kit.R.id.itv_msg_file);
        follow(FileListActivity.class);
        waitFor(() -> withText("周报.pdf") != null && withText("预算.xlsx") != null);
        back();
        click(cn.rongcloud.rce.kit.R.id.itv_msg_images);
        follow(ConversationPicturesPreviewActivity.class);
        // The thumbnails sit in the single child of the screen's first ScrollView. Each must get a
        // drawable decoded from the cached PNG.
        ViewGroup pictures = (ViewGroup) ((ScrollView) find(v -> v instanceof ScrollView)).getChildAt(0);
        waitFor(() -> pictures.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            assertTrue(((ImageView) pictures.getChildAt(i)).getDrawable() != null);
        }
    }

    @Test
    public void loginStatusHeaderNamesOnlyTheUsersOtherDevices() throws IOException {
        loginAlice();
        // Right after Alice's own login no other device is signed in, so the header stays hidden.
        waitFor(() -> statusBar() != null);
        assertEquals(View.GONE, statusBar().getVisibility());

        // The PC sign-in goes through the separate HTTP client. The restart and launch then make
        // the app read the login status afresh, so the header names the PC.
        signInElsewhere("13800000001", "alice123", "PC");
        restartProcess();
        launch();
        follow(MainActivity.class);
        waitFor(() -> statusBar() != null && statusBar().isShown());
        assertEquals("PC 已登录", statusBar().getText().toString());
    }

    @Test
    public void approvalRobotsListAgreesAndRejectsInvitations() throws IOException {
        loginAlice();
        // Bob, on his phone, invites two into g2, whose manager Alice approves: the robot tells her
        signInElsewhere("13800000002", "bob12345", "Android");
        // ask now carries Bob's session, so the invite is his. Two invitees put two unread notices
        // in the robot's chat.
        ask("POST", "/groups/g2/invite", "{\"ids\":[\"u5\",\"u6\"]}");
        waitFor(() -> chat("approval_robot") != null && chat("approval_robot").getUnreadMessageCount() == 2);
        row(shown("Approvals")).performClick();
        follow(GroupJoinApprovalListActivity.class);
        waitFor(() -> withText("Erin Sun") != null && withText("Frank Liu") != null);
        // Opening the approval list must mark the robot's notices as read.
        waitFor(() -> chat("approval_robot").getUnreadMessageCount() == 0);
        assertEquals("Bob Li 邀请加入 Acme all hands", ((TextView) row(withText("Erin Sun"))
                .findViewById(cn.rongcloud.contact.R.id.tv_approval_info)).getText().toString());

        row(withText("Erin Sun")).findViewById(cn.rongcloud.contact.R.id.tv_approval_agree).performClick();
        waitFor(() -> withText("已同意") != null);
        row(withText("Frank Liu")).findViewById(cn.rongcloud.contact.R.id.tv_approval_reject).performClick();
        waitFor(() -> withText("已拒绝") != null);
        // The rejected label must sit in Frank's row, not in Erin's.
        assertEquals(row(withText("Frank Liu")), row(withText("已拒绝")));

        start(new Intent(app, GroupMemberListActivity.class).putExtra(cn.rongcloud.common.Const.TARGET_ID, "g2"));
        waitFor(() -> withText("Erin Sun") != null && withText("Dave Zhao") != null);
        // Only the agreed invitee joins g2: Erin is listed next to Dave, and Frank is absent.
        assertNull(withText("Frank Liu"));
    }

    @Test
    public void newMemberApplicationsEntryShowsItsCountAndOpensTheList() throws IOException {
        // No session is set in a fresh test, so these requests go out anonymously. The code issued
        // for the number is read back through AppServer.lastCode.
        ask("POST", "/user/send_code/register/13900000009", "{}");
        ask("POST", "/organization/applyJoinCompany", "{\"orgUid\":\"c1001\",\"applicantName\":\"Gina Hu\","
                + "\"applicantMobile\":\"13900000009\",\"verifyCode\":\"" + AppServer.lastCode("13900000009") + "\"}");
        loginAlice();
        // The entry row is found by its summary text and must be the same row that holds the title
        // and the count of 1.
        View entry = row(shown("Gina Hu已申请加入你的团队"));
        assertEquals(entry, row(withText("新成员申请")));
        assertEquals(entry, row(withText("1")));
        entry.performClick();
        follow(TeamApplyListActivity.class);
        waitFor(() -> withText("Gina Hu") != null);
    }

    @Test
    public void joinedTeamBannerShowsUntilDismissed() throws IOException {
        // Erin applies under her own session. Alice's session then lists the pending applications
        // of c1001 and approves the first with status 1. The applyUid element is written back as
        // raw JSON, which keeps its type.
        signInElsewhere("13800000005", "erin1234", "PC");
        ask("POST", "/organization/applyJoinCompany", "{\"orgUid\":\"c1001\",\"applicantName\":\"Erin Sun\","
                + "\"applicantMobile\":\"13800000005\",\"applicantUid\":\"u5\"}");
        signInElsewhere("13800000001", "alice123", "PC");
        JsonObject apply = ask("GET", "/organization/getApplyList?componyId=c1001&status=0", null).getAsJsonObject()
                .getAsJsonArray("rows").get(0).getAsJsonObject();
        ask("POST", "/organization/handleApply", "{\"applyUids\":[" + apply.get("applyUid") + "],\"status\":1}");

        // Erin's app login after approval shows the joined-team notice, which stays until tv_know
        // is clicked.
        loginAs("13800000005", "erin1234");
        waitFor(() -> view(cn.rongcloud.rce.kit.R.id.rc_group_notice).isShown());
        assertEquals("通知：已经加入 Acme 团队", ((TextView) view(cn.rongcloud.rce.kit.R.id.tv_notice)).getText().toString());
        click(cn.rongcloud.rce.kit.R.id.tv_know);
        waitFor(() -> !view(cn.rongcloud.rce.kit.R.id.rc_group_notice).isShown());
    }

    @Test
    public void topAndMuteSetOnAnotherDeviceApplyAtLogin() throws IOException {
        signInElsewhere("13800000001", "alice123", "PC");
        // Both flags go to the server under Alice's other-device session, with conversation_type 1
        // for the private chat with u4; the app login must then pull them in.
        ask("PUT", "/conversation/top", "{\"conversation_type\":1,\"target_id\":\"u4\",\"top\":1}");
        ask("PUT", "/conversation/notdisturb", "{\"conversation_type\":1,\"target_id\":\"u4\",\"not_disturb\":1}");
        loginAlice();
        waitFor(() -> chat("u4") != null && chat("u4").isTop()
                && chat("u4").getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
        shown("Dave Zhao");
    }

    @Test
    public void privateChatWithANonStaffNonFriendIsBlockedWithATip() throws IOException {
        ask("POST", "/user/send_code/login/13900000008", "{}");
        // The visitor's user id is taken from the staff object of the answer, giving a private
        // chat with someone who is neither staff nor a friend.
        String visitor = ask("POST", "/visitors/addAppVisitor", "{\"name\":\"Vic\",\"mobile\":\"13900000008\","
                + "\"verifyCode\":\"" + AppServer.lastCode("13900000008") + "\"}").getAsJsonObject()
                .getAsJsonObject("staff").get("userId").getAsString();
        loginAlice();
        openChat(Conversation.ConversationType.PRIVATE, visitor);
        send("在吗");
        shown("对方还不是你的好友，请先添加好友");
        // history(visitor, null) lists every message type, so the tip is counted too; the entry at
        // index 1 must carry FAILED.
        assertEquals(Message.SentStatus.FAILED, history(visitor, null).get(1).getSentStatus());
    }

    @Test
    public void clearHistoryAsksFirstAndCancelKeepsIt() {
        loginAlice();
        openChat(Conversation.ConversationType.PRIVATE, "u3");
        send("要清掉的话");
        shown("要清掉的话");
        openSettings();
        click(cn.rongcloud.rce.kit.R.id.clearChatMessage);
        // The negative button must leave the history untouched. Only the positive button clears it
        // and shows the toast.
        ShadowDialog.getLatestDialog().findViewById(cn.rongcloud.rce.kit.R.id.widget_prompt_negative).performClick();
        assertEquals("要清掉的话", ((TextMessage) history("u3", null).get(0).getContent()).getContent());
        click(cn.rongcloud.rce.kit.R.id.clearChatMessage);
        ShadowDialog.getLatestDialog().findViewById(cn.rongcloud.rce.kit.R.id.widget_prompt_positive).performClick();
        assertEquals("聊天记录已清空", ShadowToast.getTextOfLatestToast());
        back();
        // Back in the list, the chat's last message text must disappear.
        waitFor(() -> containing("要清掉的话") == null);
    }

    private void openSettings() {
        click(R.id.rc_settings);
        // As with the first settings click, the recorded start is resolved and then started.
        start(resolved(nextStarted()));
    }

    private LoginStatusBar statusBar() {
        return (LoginStatusBar) find(v -> v instanceof LoginStatusBar);
    }

    /** A message of another user (or robot) to a user, delivered by the IM server to that user's store. */
    private static void receive(String from, String to, MessageContent content) {
        // The recipient goes into obtain and the sender is set separately. The current time as
        // sent time gives each delivery its own time before the store receives it.
        Message message = Message.obtain(to, Conversation.ConversationType.PRIVATE, content);
        message.setSenderUserId(from);
        message.setSentTime(System.currentTimeMillis());
        LocalStore.get().deliver(message);
    }

    /**
     * One client serves every test; only the session cookie in otherSession differs.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /** The session of the other client that {@link #ask} speaks for (another device or user), if signed in. */
    private String otherSession;

    private void signInElsewhere(String mobile, String password, String platform) throws IOException {
        // Clearing the session first sends the login without the previous user's cookie, so the
        // Set-Cookie of this login replaces it.
        otherSession = null;
        ask("POST", "/user/login", "{\"username\":\"" + mobile + "\",\"password\":\"" + password
                + "\",\"agent\":{\"platform\":\"" + platform + "\"}}");
    }

    /** A request of another client to the app server stand-in; the result of its answer. */
    private JsonElement ask(String method, String path, String json) throws IOException {
        // Every path hangs off the /api base. GET passes a null body because OkHttp refuses a body
        // on GET.
        Request.Builder request = new Request.Builder().url("https://app.example:1443/api" + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.get("application/json"), json));
        if (otherSession != null) {
            request.header("Cookie", otherSession);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            if (response.header("Set-Cookie") != null) {
                // Only the name=value part before the first semicolon is kept; the cookie's
                // attributes are dropped.
                otherSession = response.header("Set-Cookie").split(";")[0];
            }
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // Any code other than 10000 fails the test, with the whole answer as the message. Only
            // the result member is returned.
            assertEquals(answer.toString(), 10000, answer.get("code").getAsInt());
            return answer.get("result");
        }
    }

    private CompoundButton switchOf(int item) {
        // Settings items wrap their switch, which is looked up inside the item by
        // widget_item_switch.
        return view(item).findViewById(cn.rongcloud.rce.kit.R.id.widget_item_switch);
    }

    private static Conversation chat(String targetId) {
        // A one-element array lets the anonymous callback store the result. null comes back when
        // the callback has not run or reported an error, and the waitFor callers retry on that.
        final Conversation[] found = new Conversation[1];
        RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, targetId,
                new RongIMClient.ResultCallback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation conversation) {
                        found[0] = conversation;
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        return found[0];
    }
}
