// Stands in for the IM SDK: a voice message (audio file and duration).
package io.rong.message;

import org.json.JSONObject;

import io.rong.common.JSONUtils;
import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED)
public class VoiceMessage extends MediaMessageContent {
    public VoiceMessage(byte[] data) {
        this(JSONUtils.read(data));
    }

    private VoiceMessage(JSONObject json) {
        super(json);
    }

    @Override
    public byte[] encode() {
        return encode(new Object[0]);
    }

    public static final Creator<VoiceMessage> CREATOR = JSONUtils.creator(VoiceMessage::new, VoiceMessage[]::new);
}
