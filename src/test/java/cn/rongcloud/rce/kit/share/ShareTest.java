package cn.rongcloud.rce.kit.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.chat.ChatTestBase;

import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing text from another app into a chat. */
public class ShareTest extends ChatTestBase {

    @Test
    public void sharedLinkIsSentToTheChosenChat() {
        loginAlice();
        openChat(Conversation.ConversationType.PRIVATE, "u2");
        send("你好");
        back();
        start(resolved(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_TITLE, "本周周报")
                .putExtra(Intent.EXTRA_TEXT, "请看 https://app.example:1443/h5/index.html")));
        assertTrue(current instanceof ShareActivity);
        row(shown("Bob")).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.share_ok).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(current.isFinishing());

        openChat(Conversation.ConversationType.PRIVATE, "u2");
        shown("本周周报");
    }

    @Test
    public void picturesFromTheAppsOwnFilesAreNotShared() throws Exception {
        loginAlice();
        openChat(Conversation.ConversationType.PRIVATE, "u2");
        send("你好");
        back();
        File own = new File(app.getFilesDir(), "own.png");
        try (FileOutputStream out = new FileOutputStream(own)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start(resolved(new Intent(Intent.ACTION_SEND).setType("image/png").setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(own))));
        row(shown("Bob")).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing() || shown.findViewById(R.id.share_ok) == null);
    }
}
