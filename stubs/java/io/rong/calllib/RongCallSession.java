// Stands in for the IM SDK's call library: one call, its conversation, the users called and the media (no audio
// or video here).
package io.rong.calllib;

import java.util.ArrayList;
import java.util.List;

public class RongCallSession {
    private final String callId;
    private final String targetId;
    private final List<String> userIds;
    private final boolean video;

    RongCallSession(String callId, String targetId, List<String> userIds, boolean video) {
        this.callId = callId;
        this.targetId = targetId;
        this.userIds = new ArrayList<>(userIds);
        this.video = video;
    }

    public String getCallId() {
        return callId;
    }

    public String getTargetId() {
        return targetId;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public boolean isVideo() {
        return video;
    }
}
