// Stands in for the IM SDK: a text message.
package io.rong.message;

import android.os.Parcel;

import io.rong.common.JSONUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISCOUNTED)
public class TextMessage extends MessageContent {
    private String content;

    public TextMessage(byte[] data) {
        content = JSONUtils.read(data).optString("content", null);
        setExtra(JSONUtils.read(data).optString("extra", null));
    }

    public static TextMessage obtain(String text) {
        TextMessage message = new TextMessage(JSONUtils.write());
        message.content = text;
        return message;
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        // Only content and extra are encoded, whereas the SDK's TextMessage also writes mentioned
        // users and sender info.
        return JSONUtils.write("content", content, "extra", getExtra());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JSONUtils.writeToParcel(dest, this);
    }

    public static final Creator<TextMessage> CREATOR = JSONUtils.creator(TextMessage::new, TextMessage[]::new);
}
