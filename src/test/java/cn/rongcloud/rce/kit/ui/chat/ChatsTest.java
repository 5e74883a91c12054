package cn.rongcloud.rce.kit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.conversation.RongConversationActivity;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.junit.Test;

/** The chats tab, a conversation and its settings, from login on. */
public class ChatsTest extends ChatTestBase {

    @Test
    public void sentTextIsListedInChatsAndItsRowOpensTheChat() {
        loginAlice();
        openChat(Conversation.ConversationType.PRIVATE, "u2");
        send("明天开会");
        shown("明天开会");
        back();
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
        start(resolved(nextStarted()));
        assertTrue(current instanceof ChatDetailActivity);
        switchOf(cn.rongcloud.rce.kit.R.id.setChatTop).performClick();
        switchOf(cn.rongcloud.rce.kit.R.id.setChatNotifyState).performClick();
        waitFor(() -> chat("u2").isTop()
                && chat("u2").getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);

        current.finish();
        start(resolved(new Intent("io.rong.imkit.intent.action.CONVERSATION_SETTINGS").setPackage(app.getPackageName())
                .putExtra(RouteUtils.CONVERSATION_TYPE, Conversation.ConversationType.PRIVATE.getValue())
                .putExtra(RouteUtils.TARGET_ID, "u2")));
        waitFor(() -> switchOf(cn.rongcloud.rce.kit.R.id.setChatTop).isChecked()
                && switchOf(cn.rongcloud.rce.kit.R.id.setChatNotifyState).isChecked());
    }

    private CompoundButton switchOf(int item) {
        return view(item).findViewById(cn.rongcloud.rce.kit.R.id.widget_item_switch);
    }

    private static Conversation chat(String targetId) {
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
