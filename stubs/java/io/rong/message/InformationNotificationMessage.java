// Stands in for the IM SDK: a grey notice line in a conversation (stored, not counted as unread).
package io.rong.message;

import android.os.Parcel;

import org.json.JSONObject;

import io.rong.common.JSONUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:InfoNtf", flag = MessageTag.ISPERSISTED)
public class InformationNotificationMessage extends MessageContent {
    private String message;

    public InformationNotificationMessage(byte[] data) {
        JSONObject json = JSONUtils.read(data);
        message = json.optString("message", null);
        setExtra(json.optString("extra", null));
    }

    public static InformationNotificationMessage obtain(String message) {
        InformationNotificationMessage notice = new InformationNotificationMessage(JSONUtils.write());
        notice.message = message;
        return notice;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public byte[] encode() {
        return JSONUtils.write("message", message, "extra", getExtra());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JSONUtils.writeToParcel(dest, this);
    }

    public static final Creator<InformationNotificationMessage> CREATOR =
            JSONUtils.creator(InformationNotificationMessage::new, InformationNotificationMessage[]::new);
}
