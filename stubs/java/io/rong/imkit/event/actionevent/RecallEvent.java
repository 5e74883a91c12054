// Stands in for the IM SDK's kit: a message was recalled.
package io.rong.imkit.event.actionevent;

import io.rong.imlib.model.Message;

public class RecallEvent {
    private final Message message;

    public RecallEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
