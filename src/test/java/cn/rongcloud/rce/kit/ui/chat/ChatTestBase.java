/*
 * Helpers for chat tests on top of AppTestBase. They log Alice in and wait for the first sync,
 * open a conversation with the extras the kit's routing uses, type and send text, find shown text
 * views, and read a private chat's history. The view finders search current, so they work only
 * after the Activity in question has been started.
 */
package cn.rongcloud.rce.kit.ui.chat;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.AppTestBase;
import cn.rongcloud.rce.lib.UserTask;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.conversation.RongConversationActivity;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/** Logged in as Alice; opens chats as the kit's routes do and sends text as a person types it. */
public abstract class ChatTestBase extends AppTestBase {

    protected void loginAlice() {
        loginAs("13800000001", "alice123");
        // The first sync may still be writing the staff rows; a private chat sends only between staff.
        waitFor(() -> UserTask.getInstance().getStaffInfoFromDB("u3") != null);
    }

    protected void openChat(Conversation.ConversationType type, String targetId) {
        // Starts RongConversationActivity directly, with the conversation type's int value and the
        // target id under the RouteUtils keys.
        start(new Intent(app, RongConversationActivity.class)
                .putExtra(RouteUtils.CONVERSATION_TYPE, type.getValue()).putExtra(RouteUtils.TARGET_ID, targetId));
    }

    protected void send(String text) {
        // The text is typed into the input first; rc_send_toggle only sends what the field holds.
        type(R.id.rc_edit_text, text);
        click(R.id.rc_send_toggle);
    }

    /** A shown text view of {@link #current} containing the text, or null. */
    protected View containing(String text) {
        // Matching uses contains, not equality, so a longer text also matches. Only views whose
        // whole ancestry is visible count, so hidden text is ignored.
        return find(v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text));
    }

    /** The view showing the text (a TextView containing it), waiting for it to be laid out. */
    protected View shown(String text) {
        // containing runs again after the wait, so the view returned is the one laid out now.
        waitFor(() -> containing(text) != null);
        return containing(text);
    }

    /** The messages (of that type, or all with null) in the current user's private chat with targetId. */
    protected static List<Message> history(String targetId, String objectName) {
        final List<Message> found = new ArrayList<>();
        // An oldest id of -1 asks for the newest messages, up to 100. The list is filled only by
        // onSuccess and is returned right after the call, so it holds the messages only if the
        // callback ran before the return; an error leaves it empty.
        RongIM.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId, objectName, -1, 100,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        found.addAll(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        return found;
    }
}
