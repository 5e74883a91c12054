/*
 * Carries one presence entry of the current user, turning it to and from JSON bytes for the IM SDK
 * and to and from a Parcel. Every field is read with an opt call, so one missing key does not stop
 * the others from being filled; only JSON that cannot be parsed at all leaves every field at its
 * default.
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
 * Presence change of the current user on one of its devices; the same fields as a login status
 * entry. JSON: {"type": int, "targetId", "title", "value", "updateDt": long}.
 */
@MessageTag(value = "RCE:PresenceNtfy", flag = MessageTag.NONE)
public class PresenceNotificationMessage extends MessageContent {

    private int type;
    private String targetId;
    private String title;
    private String value;
    private long updateDt;

    public PresenceNotificationMessage(byte[] data) {
        super(data);
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // optInt here and optLong below return 0 for a missing or non-numeric key, so a 0
            // cannot be told apart from an absent value.
            type = json.optInt("type");
            // Missing string keys give null rather than an empty string.
            targetId = json.optString("targetId", null);
            title = json.optString("title", null);
            value = json.optString("value", null);
            updateDt = json.optLong("updateDt");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public PresenceNotificationMessage(Parcel in) {
        // Read in the order writeToParcel writes them: int, three strings, long. Each must use the
        // matching typed ParcelUtils reader, or later reads get the wrong bytes.
        type = ParcelUtils.readIntFromParcel(in);
        targetId = ParcelUtils.readFromParcel(in);
        title = ParcelUtils.readFromParcel(in);
        value = ParcelUtils.readFromParcel(in);
        updateDt = ParcelUtils.readLongFromParcel(in);
    }

    public int getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public long getUpdateDt() {
        return updateDt;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("targetId", targetId);
            json.put("title", title);
            json.put("value", value);
            // Primitive fields are always written, so a 0 type or updateDt still appears in the
            // JSON; Android's JSONObject.put drops null strings.
            json.put("updateDt", updateDt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, targetId);
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, value);
        ParcelUtils.writeToParcel(dest, updateDt);
    }

    public static final Creator<PresenceNotificationMessage> CREATOR = new Creator<PresenceNotificationMessage>() {
        @Override
        public PresenceNotificationMessage createFromParcel(Parcel source) {
            return new PresenceNotificationMessage(source);
        }

        @Override
        public PresenceNotificationMessage[] newArray(int size) {
            return new PresenceNotificationMessage[size];
        }
    };
}
