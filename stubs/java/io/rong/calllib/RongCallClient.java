// Stands in for the IM SDK's call library: keeps the current call session; no RTC media here.
package io.rong.calllib;

import java.util.List;
import java.util.UUID;

public class RongCallClient {
    private static final RongCallClient INSTANCE = new RongCallClient();
    private RongCallSession session;

    public static RongCallClient getInstance() {
        return INSTANCE;
    }

    /** Starts a call in the conversation with targetId (a user or a group) to the users, and returns its call id. */
    public synchronized String startCall(String targetId, List<String> userIds, boolean video) {
        session = new RongCallSession(UUID.randomUUID().toString(), targetId, userIds, video);
        return session.getCallId();
    }

    public synchronized RongCallSession getCallSession() {
        return session;
    }

    public synchronized void hangUpCall(String callId) {
        if (session != null && session.getCallId().equals(callId)) session = null;
    }
}
