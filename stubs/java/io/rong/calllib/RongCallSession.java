// Stands in for the IM SDK's call library: one call (no audio or video here).
package io.rong.calllib;

import io.rong.imlib.model.Conversation;

public class RongCallSession {
    private final String callId;
    private final Conversation.ConversationType conversationType;
    private final String targetId;

    RongCallSession(String callId, Conversation.ConversationType conversationType, String targetId) {
        this.callId = callId;
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public String getCallId() {
        return callId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }
}
