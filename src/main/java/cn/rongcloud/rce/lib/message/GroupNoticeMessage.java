/*
 * Carries a group notice's text, turning it to and from JSON bytes for the IM SDK and to and from
 * a Parcel; content is the only field either form holds.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A group notice as posted into the group conversation. JSON: {"content": notice text}.
 */
@MessageTag(value = "RCE:GrpNoticeMsg", flag = MessageTag.ISCOUNTED)
public class GroupNoticeMessage extends MessageContent {

    private String content;

    public GroupNoticeMessage(byte[] bytes) {
        super(bytes);
        try {
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            // A missing key gives null; invalid JSON is printed and also leaves content null.
            content = json.optString("content", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public GroupNoticeMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // Android's JSONObject.put drops a null content, giving {}; decoding that gives null
            // again, so null survives a round trip.
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A single string, read back by the Parcel constructor with the matching ParcelUtils
        // reader.
        ParcelUtils.writeToParcel(dest, content);
    }

    public static final Creator<GroupNoticeMessage> CREATOR = new Creator<GroupNoticeMessage>() {
        @Override
        public GroupNoticeMessage createFromParcel(Parcel source) {
            return new GroupNoticeMessage(source);
        }

        @Override
        public GroupNoticeMessage[] newArray(int size) {
            return new GroupNoticeMessage[size];
        }
    };
}
