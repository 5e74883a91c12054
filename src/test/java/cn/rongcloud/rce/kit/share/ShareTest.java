/*
 * Drives sharing the way another app would. Each test logs in as Alice and sends a first message
 * so the chat exists. It then starts whatever handles a SEND intent aimed at this package, picks a
 * chat row, and confirms or cancels the dialog. Results are read from toasts, the finishing
 * Activity, the chat's shown text, or message history counts. Pictures come from a content URI:
 * the nested OtherAppFiles provider answers its type and the shadow content resolver supplies its
 * bytes.
 */
package cn.rongcloud.rce.kit.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.chat.ChatTestBase;
import cn.rongcloud.rce.lib.GroupTask;

import io.rong.imlib.LocalStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing text, pictures and GIFs from another app into a chat. */
public class ShareTest extends ChatTestBase {

    @Test
    public void sharedLinkIsSentToTheChosenChat() {
        loginAlice();
        openChat(Conversation.ConversationType.PRIVATE, "u2");
        // One sent message creates the private chat with u2, so the share list has a row for Bob.
        send("你好");
        back();
        // setPackage limits the SEND intent to this app; the assert below checks that it lands in
        // ShareActivity. The title extra is the text the chat shows later.
        start(resolved(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_TITLE, "本周周报")
                .putExtra(Intent.EXTRA_TEXT, "请看 https://app.example:1443/h5/index.html")));
        assertTrue(current instanceof ShareActivity);
        row(shown("Bob")).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.share_ok).performClick();
        // The send completes asynchronously. The test waits for a toast before checking its text
        // and that the share screen is finishing.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(current.isFinishing());

        openChat(Conversation.ConversationType.PRIVATE, "u2");
        // Reopening the chat with u2 and finding the title proves the link arrived in that chat.
        shown("本周周报");
    }

    @Test
    public void listLeavesOutTheRobotsNoticeAndTheClickedGroupGetsTheLink() {
        loginAlice();
        openChat(Conversation.ConversationType.GROUP, "g1");
        send("你好");
        back();
        // the chat stores the group before its members, and a group read in between gets no name in the list:
        // wait until its members are stored
        waitFor(() -> GroupTask.getInstance().getGroupMembersFromDb("g1") != null);
        // the approval robot's latest notice puts its chat first; the share list leaves it out
        LocalStore.get().publish(Conversation.ConversationType.PRIVATE, "approval_robot", "approval_robot",
                Collections.singletonList("u1"), "RCE:GrpRcvNtfy", "{\"action\":\"APPLY\",\"groupId\":\"g2\"}".getBytes());
        start(resolved(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_TITLE, "本周周报")
                .putExtra(Intent.EXTRA_TEXT, "请看 https://app.example:1443/h5/index.html")));
        // the robot's row may show no name before its lookup answers: wait until the list holds the group alone
        waitFor(() -> containing("Engineering chat") != null && containing("pproval") == null
                && ((RecyclerView) row(containing("Engineering chat")).getParent()).getAdapter().getItemCount() == 1);
        row(shown("Engineering chat")).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_ok).performClick();
        // Here the test waits for the share screen to finish, not for a toast, and then checks the
        // group chat.
        waitFor(() -> current.isFinishing());
        openChat(Conversation.ConversationType.GROUP, "g1");
        shown("本周周报");
    }

    @Test
    public void sharedFromAnotherAppAfterARestartTheListShowsTheChatsAndOkSends() {
        loginAlice();
        openChat(Conversation.ConversationType.PRIVATE, "u2");
        send("你好");
        back();
        // After the restart no login runs in the test, so the share screen works only from what
        // loginAlice cached.
        restartProcess();
        start(resolved(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_TEXT, "请看 https://app.example:1443/h5/index.html")));
        row(shown("Bob Li")).performClick();
        // the share's cached login connects a moment after the list shows
        waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_ok).performClick();
        waitFor(() -> current.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // A text-only share arrives in Bob's chat as exactly one RC:ImgTextMsg; the earlier plain
        // text is not counted by this filter.
        assertEquals(1, history("u2", "RC:ImgTextMsg").size());
    }

    @Test
    public void picturesFromTheAppsOwnFilesAreNotShared() throws Exception {
        loginAlice();
        openChat(Conversation.ConversationType.PRIVATE, "u2");
        send("你好");
        back();
        // The picture is written into the app's own files directory and shared by a file URI to
        // it.
        File own = new File(app.getFilesDir(), "own.png");
        try (FileOutputStream out = new FileOutputStream(own)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start(resolved(new Intent(Intent.ACTION_SEND).setType("image/png").setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(own))));
        row(shown("Bob")).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        // Three outcomes pass: no dialog, a hidden dialog, or a dialog without the OK button. What
        // fails is a confirm dialog that could send the app's own file.
        assertTrue(shown == null || !shown.isShowing() || shown.findViewById(R.id.share_ok) == null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureAndGifFromAnotherAppAreSentToTheChosenChatAndCancelSendsNothing() {
        loginAlice();
        openChat(Conversation.ConversationType.PRIVATE, "u2");
        send("你好");
        back();
        // A 4x4 bitmap compressed to PNG gives the picture share real bytes; the NATIVE graphics
        // mode on this method makes the encoding real.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Registering the provider under the com.example.gallery authority lets getType answer for
        // the URIs that shareFromOtherApp builds.
        Robolectric.setupContentProvider(OtherAppFiles.class, "com.example.gallery");
        // Counts are taken before sharing, so the asserts below compare increases rather than
        // absolute totals.
        int pictures = history("u2", "RC:ImgMsg").size(), gifs = history("u2", "RC:GIFMsg").size();

        shareFromOtherApp("photo.png", png.toByteArray());
        row(shown("Bob")).performClick();
        // Cancel must close the dialog and leave the share screen open, so the same row can be
        // tapped again for the real send.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_cancel).performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing() && !current.isFinishing());
        // The cancelled attempt must add no RC:ImgMsg.
        assertEquals(pictures, history("u2", "RC:ImgMsg").size());
        row(shown("Bob")).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_ok).performClick();
        waitFor(() -> current.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // The .gif name makes type() answer image/gif. The asserts below expect this share to add
        // one RC:GIFMsg, while the PNG sent before it added one RC:ImgMsg.
        shareFromOtherApp("wave.gif", Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7"));
        row(shown("Bob")).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_ok).performClick();
        waitFor(() -> current.isFinishing());
        assertEquals(pictures + 1, history("u2", "RC:ImgMsg").size());
        assertEquals(gifs + 1, history("u2", "RC:GIFMsg").size());

        openChat(Conversation.ConversationType.PRIVATE, "u2");
        // The chat shows the GIF as its bracketed object name, so the test finds it by that text.
        shown("[RC:GIFMsg]");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureThatCannotBeDecodedIsRefusedWithAMessage() {
        loginAlice();
        Robolectric.setupContentProvider(OtherAppFiles.class, "com.example.gallery");
        // a download that broke off after the PNG signature
        shareFromOtherApp("photo.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // No chat is picked here: the refusal toast comes as soon as the share starts, because the
        // eight bytes hold only the signature and no image.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    /** Another app shares its file by a content URI (its own provider answers the type). */
    private void shareFromOtherApp(String name, byte[] data) {
        // The supplier builds a fresh stream over the same bytes each time the URI is opened. The
        // intent's MIME type comes from the same type() that the provider answers with.
        Uri uri = Uri.parse("content://com.example.gallery/" + name);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data));
        start(resolved(new Intent(Intent.ACTION_SEND).setType(OtherAppFiles.type(uri)).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_STREAM, uri)));
    }

    /** The other app's provider: it tells the type of its files. */
    public static class OtherAppFiles extends ContentProvider {
        /**
         * Decides by extension only: a path ending in .gif is image/gif, and anything else is
         * image/png.
         */
        static String type(Uri uri) {
            return uri.getPath().endsWith(".gif") ? "image/gif" : "image/png";
        }

        @Override
        public boolean onCreate() {
            // The provider stores nothing. onCreate reports success, and query, insert, delete and
            // update return null or 0.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return type(uri);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
