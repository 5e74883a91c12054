// Stands in for the IM SDK's kit: a step of sending a media message (ATTACH, PROGRESS, SUCCESS or ERROR).
package io.rong.imkit.event.actionevent;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class SendMediaEvent {
    public static final int ATTACH = 0, PROGRESS = 1, SUCCESS = 2, ERROR = 3;
    private final int event;
    private final Message message;
    private final RongIMClient.ErrorCode code;

    public SendMediaEvent(int event, Message message, RongIMClient.ErrorCode code) {
        this.event = event;
        this.message = message;
        this.code = code;
    }

    public int getEvent() {
        return event;
    }

    public Message getMessage() {
        return message;
    }

    public RongIMClient.ErrorCode getCode() {
        return code;
    }
}
