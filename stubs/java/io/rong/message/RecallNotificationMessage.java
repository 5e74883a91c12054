// Stands in for the IM SDK: the notice left in place of a recalled message.
package io.rong.message;

import android.os.Parcel;

import org.json.JSONObject;

import io.rong.common.JSONUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:RcNtf", flag = MessageTag.ISPERSISTED)
public class RecallNotificationMessage extends MessageContent {
    private String operatorId;
    private long recallTime;
    private String originalObjectName;

    public RecallNotificationMessage(byte[] data) {
        JSONObject json = JSONUtils.read(data);
        operatorId = json.optString("operatorId", null);
        recallTime = json.optLong("recallTime");
        originalObjectName = json.optString("originalObjectName", null);
    }

    public String getOperatorId() {
        return operatorId;
    }

    public long getRecallTime() {
        return recallTime;
    }

    public String getOriginalObjectName() {
        return originalObjectName;
    }

    @Override
    public byte[] encode() {
        return JSONUtils.write("operatorId", operatorId, "recallTime", recallTime,
                "originalObjectName", originalObjectName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JSONUtils.writeToParcel(dest, this);
    }

    public static final Creator<RecallNotificationMessage> CREATOR =
            JSONUtils.creator(RecallNotificationMessage::new, RecallNotificationMessage[]::new);
}
