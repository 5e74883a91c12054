// Stands in for the IM SDK's kit: a media file of a message was downloaded.
package io.rong.imkit.event.actionevent;

import io.rong.imlib.model.Message;

public class DownloadEvent {
    private final Message message;

    public DownloadEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
