/*
 * Exercises the per-conversation settings kept by ConversationTask. Pinning and muting go to the
 * server through the task, and isTop and getConversationInfo read them back. The tests check that
 * a mute does not count as a pin. They also check that a fresh read of the server's list replaces
 * the stored settings even when an entry is dropped, and that settings already fetched are
 * answered while the server is held. Every test logs in as u2 and waits for the sync first.
 */
package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import appserver.AppServer;

import cn.rongcloud.rce.lib.model.ConversationInfo;

import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.util.List;

import org.junit.Test;

public class ConversationTaskTest extends LibTestBase {

    @Test
    public void conversationSetOnTopReadsBackAsTop() {
        login("13800000002", "bob12345");
        waitForSync();
        Done done = new Done();
        ConversationTask.getInstance().setConversationTop(Conversation.ConversationType.GROUP, "g1", true, done);
        assertTrue(done.get());

        assertTrue(isTop("g1"));
        // g2 was never pinned, so the pin on g1 must not spread to other groups.
        assertFalse(isTop("g2"));
    }

    @Test
    public void mutedConversationPinnedLaterReadsBackAsTop() {
        login("13800000002", "bob12345");
        waitForSync();
        Done muted = new Done();
        ConversationTask.getInstance().setConversationMuteStatus(Conversation.ConversationType.GROUP, "g2", true, muted);
        assertTrue(muted.get());
        // Muting alone must leave the top flag false; pin and mute are separate settings.
        assertFalse(isTop("g2"));

        Done pinned = new Done();
        ConversationTask.getInstance().setConversationTop(Conversation.ConversationType.GROUP, "g2", true, pinned);
        assertTrue(pinned.get());
        // Pinning a conversation that already has a mute setting must still set its top flag.
        assertTrue(isTop("g2"));
    }

    @Test
    public void settingsFollowTheServerListAlsoWhenItIsEmptyOrDropsAnEntry() throws IOException {
        login("13800000002", "bob12345");
        waitForSync();
        // no conversation has settings yet: the server sends no list
        Answer<ConversationInfo> none = new Answer<>();
        ConversationTask.getInstance().getConversationInfo(Conversation.ConversationType.GROUP, "g1", none);
        // With no settings list from the server the lookup answers null rather than an empty
        // settings object.
        assertNull(none.get());

        Done pinned = new Done();
        ConversationTask.getInstance().setConversationTop(Conversation.ConversationType.GROUP, "g1", true, pinned);
        assertTrue(pinned.get());
        Done muted = new Done();
        ConversationTask.getInstance().setConversationMuteStatus(Conversation.ConversationType.GROUP, "g2", true, muted);
        assertTrue(muted.get());
        assertTrue(isTop("g1"));

        // Bob unpins g1 on his PC; the app reads the server's list again, as on reconnecting
        elsewhere("13800000002", "bob12345", "PUT", "/api/conversation/top", "{\"conversation_type\":3,\"target_id\":\"g1\",\"top\":0}");
        Answer<List<ConversationInfo>> changed = new Answer<>();
        ConversationTask.getInstance().getConversationInfoListFromServer(null, changed);
        // The server's list now holds one entry, the muted g2; g1's entry is gone once it was
        // unpinned elsewhere.
        assertEquals(1, changed.get().size());
        // g1 must read as not top, so a stored entry the server no longer lists is not kept.
        assertFalse(isTop("g1"));
    }

    @Test
    public void settingsOnceFetchedAreReadWithoutTheServer() {
        login("13800000002", "bob12345");
        waitForSync();
        Done pinned = new Done();
        ConversationTask.getInstance().setConversationTop(Conversation.ConversationType.GROUP, "g1", true, pinned);
        assertTrue(pinned.get());
        Answer<ConversationInfo> first = new Answer<>();
        ConversationTask.getInstance().getConversationInfo(Conversation.ConversationType.GROUP, "g1", first);
        // This first read fetches the settings; the read below must then find them without waiting
        // for the server.
        assertTrue(first.get().isTop());

        // a slow server does not hold up reading the settings again
        AppServer.hold(".*/conversation");
        // release sits in finally so that a failed assertion still lets the held requests go.
        try {
            Answer<ConversationInfo> again = new Answer<>();
            ConversationTask.getInstance().getConversationInfo(Conversation.ConversationType.GROUP, "g1", again);
            assertTrue(again.get().isTop());
        } finally {
            AppServer.release();
        }
    }

    /**
     * Reads a group conversation's top flag through the callback form of isTop and returns it to
     * the test.
     */
    private static boolean isTop(String groupId) {
        Answer<Boolean> top = new Answer<>();
        ConversationTask.getInstance().isTop(groupId, Conversation.ConversationType.GROUP, top);
        return top.get();
    }
}
