/*
 * Carries no fields: the byte constructor only hands the payload to MessageContent, encode always
 * yields an empty JSON object, and the Parcel form writes and reads nothing.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

/**
 * Command from the app server: the account was disabled and must go offline. Carries no data.
 */
@MessageTag(value = "RCE:InactiveCmd", flag = MessageTag.NONE)
public class InactiveCommandMessage extends MessageContent {

    /**
     * No-argument constructor; an instance made here encodes the same as one decoded from bytes.
     */
    public InactiveCommandMessage() {
    }

    public InactiveCommandMessage(byte[] data) {
        super(data);
    }

    public InactiveCommandMessage(Parcel in) {
    }

    @Override
    public byte[] encode() {
        // Always {}, so every instance is the same on the wire.
        return "{}".getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<InactiveCommandMessage> CREATOR = new Creator<InactiveCommandMessage>() {
        @Override
        public InactiveCommandMessage createFromParcel(Parcel source) {
            return new InactiveCommandMessage(source);
        }

        @Override
        public InactiveCommandMessage[] newArray(int size) {
            return new InactiveCommandMessage[size];
        }
    };
}
