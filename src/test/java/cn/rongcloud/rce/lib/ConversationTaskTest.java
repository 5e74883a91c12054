package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.rong.imlib.model.Conversation;

import org.junit.Test;

public class ConversationTaskTest extends LibTestBase {

    @Test
    public void conversationSetOnTopReadsBackAsTop() {
        login("13800000002", "bob12345");
        waitForSync();
        Done done = new Done();
        ConversationTask.getInstance().setConversationTop(Conversation.ConversationType.GROUP, "g1", true, done);
        assertTrue(done.get());

        Answer<Boolean> g1 = new Answer<>();
        ConversationTask.getInstance().isTop("g1", Conversation.ConversationType.GROUP, g1);
        assertTrue(g1.get());
        Answer<Boolean> g2 = new Answer<>();
        ConversationTask.getInstance().isTop("g2", Conversation.ConversationType.GROUP, g2);
        assertFalse(g2.get());
    }
}
