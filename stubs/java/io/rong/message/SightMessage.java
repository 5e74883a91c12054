// Stands in for the IM SDK: a short video message.
package io.rong.message;

import org.json.JSONObject;

import io.rong.common.JSONUtils;
import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:SightMsg", flag = MessageTag.ISCOUNTED)
public class SightMessage extends MediaMessageContent {
    public SightMessage(byte[] data) {
        this(JSONUtils.read(data));
    }

    private SightMessage(JSONObject json) {
        super(json);
    }

    @Override
    public byte[] encode() {
        // No duration is encoded, unlike the SDK's SightMessage.
        return encode(new Object[0]);
    }

    public static final Creator<SightMessage> CREATOR = JSONUtils.creator(SightMessage::new, SightMessage[]::new);
}
