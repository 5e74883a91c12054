// Stands in for the IM SDK's call library: keeps the current call session; no RTC media here.
package io.rong.calllib;

import java.util.UUID;

import io.rong.imlib.model.Conversation;

public class RongCallClient {
    private static final RongCallClient INSTANCE = new RongCallClient();
    private RongCallSession session;

    public static RongCallClient getInstance() {
        return INSTANCE;
    }

    /** Starts a call with the target and returns its call id. */
    public synchronized String startCall(Conversation.ConversationType type, String targetId) {
        session = new RongCallSession(UUID.randomUUID().toString(), type, targetId);
        return session.getCallId();
    }

    public synchronized RongCallSession getCallSession() {
        return session;
    }

    public synchronized void hangUpCall(String callId) {
        if (session != null && session.getCallId().equals(callId)) session = null;
    }
}
