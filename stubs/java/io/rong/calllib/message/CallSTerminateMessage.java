// Stands in for the IM SDK's call library: the summary left in a chat when a call ends.
package io.rong.calllib.message;

import android.os.Parcel;

import io.rong.common.JSONUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:VCSummary", flag = MessageTag.ISCOUNTED)
public class CallSTerminateMessage extends MessageContent {
    /**
     * Ignores the bytes, and encode gives an empty JSON object. The SDK's message decodes and
     * encodes the call summary.
     */
    public CallSTerminateMessage(byte[] data) {
    }

    @Override
    public byte[] encode() {
        return JSONUtils.write();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JSONUtils.writeToParcel(dest, this);
    }

    public static final Creator<CallSTerminateMessage> CREATOR =
            JSONUtils.creator(CallSTerminateMessage::new, CallSTerminateMessage[]::new);
}
