// Stands in for the IM SDK: the notice left in place of a recalled message.
package io.rong.message;

import android.os.Parcel;

import io.rong.common.JSONUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:RcNtf", flag = MessageTag.ISPERSISTED)
public class RecallNotificationMessage extends MessageContent {
    public RecallNotificationMessage(byte[] data) {
    }

    @Override
    public byte[] encode() {
        return JSONUtils.write();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JSONUtils.writeToParcel(dest, this);
    }

    public static final Creator<RecallNotificationMessage> CREATOR =
            JSONUtils.creator(RecallNotificationMessage::new, RecallNotificationMessage[]::new);
}
