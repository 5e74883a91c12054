// Stands in for the IM SDK: the notice that someone started sharing their location.
package io.rong.imlib.location.message;

import android.os.Parcel;

import io.rong.common.JSONUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:RLStart", flag = MessageTag.ISCOUNTED)
public class RealTimeLocationStartMessage extends MessageContent {
    /**
     * The bytes are ignored, so a decoded notice keeps none of the encoded fields, unlike the SDK,
     * which parses them.
     */
    public RealTimeLocationStartMessage(byte[] data) {
    }

    @Override
    public byte[] encode() {
        return JSONUtils.write();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JSONUtils.writeToParcel(dest, this);
    }

    public static final Creator<RealTimeLocationStartMessage> CREATOR =
            JSONUtils.creator(RealTimeLocationStartMessage::new, RealTimeLocationStartMessage[]::new);
}
