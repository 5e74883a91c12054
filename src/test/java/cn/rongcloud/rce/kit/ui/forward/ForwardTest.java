/*
 * Alice opens a chat with u3 so it appears as a target. She then long-presses a message in the
 * chat with u2, takes the first action of the multi-select bar, and picks Carol. The test checks
 * that the picker finishes with RESULT_OK and that the text then shows in the chat with u3.
 */
package cn.rongcloud.rce.kit.ui.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import cn.rongcloud.rce.kit.ui.chat.ChatTestBase;

import io.rong.imkit.R;
import io.rong.imlib.model.Conversation;

import org.junit.Test;

/** Forwarding selected messages of a chat to another chat. */
public class ForwardTest extends ChatTestBase {

    @Test
    public void selectedMessageIsForwardedToTheChosenChat() {
        loginAlice();
        openChat(Conversation.ConversationType.PRIVATE, "u3");
        send("早");
        openChat(Conversation.ConversationType.PRIVATE, "u2");
        send("请转给 Carol");
        row(shown("请转给 Carol")).performLongClick();
        // idle lets the long press's selection mode lay out the bar before its first child is
        // clicked.
        idle();
        ((ViewGroup) view(R.id.rc_multi_select_bar)).getChildAt(0).performClick();
        // The forward screen is only recorded as the next start. It is checked to be
        // ForwardActivity and then started by hand.
        Intent forward = nextStarted();
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
        start(forward);
        row(shown("Carol")).performClick();
        assertTrue(current.isFinishing());
        // The picker finishes as soon as the row is clicked, with RESULT_OK as its result code.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(current).getResultCode());

        openChat(Conversation.ConversationType.PRIVATE, "u3");
        shown("请转给 Carol");
    }
}
