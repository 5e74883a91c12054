// Stands in for the IM SDK's call library: one call (no audio or video here).
package io.rong.calllib;


public class RongCallSession {
    private final String callId;

    RongCallSession(String callId) {
        this.callId = callId;
    }

    public String getCallId() {
        return callId;
    }

}
