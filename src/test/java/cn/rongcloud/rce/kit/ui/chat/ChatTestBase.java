package cn.rongcloud.rce.kit.ui.chat;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.rce.AppTestBase;
import cn.rongcloud.rce.kit.ui.MainActivity;
import cn.rongcloud.rce.lib.UserTask;

import io.rong.imkit.R;
import io.rong.imkit.conversation.RongConversationActivity;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation;

/** Logged in as Alice; opens chats as the kit's routes do and sends text as a person types it. */
public abstract class ChatTestBase extends AppTestBase {
    protected MainActivity main;

    protected void loginAlice() {
        main = loginAs("13800000001", "alice123");
        // The first sync may still be writing the staff rows; a private chat sends only between staff.
        waitFor(() -> UserTask.getInstance().getStaffInfoFromDB("u3") != null);
    }

    protected Activity openChat(Conversation.ConversationType type, String targetId) {
        return start(new Intent(app, RongConversationActivity.class)
                .putExtra(RouteUtils.CONVERSATION_TYPE, type.getValue()).putExtra(RouteUtils.TARGET_ID, targetId));
    }

    protected void send(String text) {
        type(R.id.rc_edit_text, text);
        click(R.id.rc_send_toggle);
    }

    /** Leaves the screen on top for the main screen. */
    protected void backToMain() {
        current.finish();
        current = main;
        idle();
    }

    /** The intent the app started, given the component its action resolves to in the manifest. */
    protected Intent resolved(Intent intent) {
        assertNotNull("no activity for " + intent, intent.resolveActivity(app.getPackageManager()));
        return intent.setComponent(intent.resolveActivity(app.getPackageManager()));
    }

    /** The view showing the text (a TextView containing it), waiting for it to be laid out. */
    protected View shown(final String text) {
        final View[] found = new View[1];
        waitFor(() -> (found[0] = find(current.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    protected static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The row (direct child of a RecyclerView) holding the view. */
    protected static View row(View v) {
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
