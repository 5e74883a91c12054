/*
 * Carries a data-change command as a command type plus an item id, turning it to and from JSON
 * bytes for the IM SDK and to and from a Parcel. A null commandType is allowed in both directions:
 * it is omitted when encoding and mapped back to null from a Parcel.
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
 * Command from the app server that some server-side data changed. JSON: {"commandType": name of a
 * CommandType, "id": id of the changed item (e.g. the staff id for Staff_Updated)}.
 */
@MessageTag(value = "RCE:UpdateStatus", flag = MessageTag.NONE)
public class UpdateStatusMessage extends MessageContent {

    public enum CommandType {
        Team_Update,
        Fav_Group_Updated,
        Staff_Updated,
        Depart_Member_Updated,
        Conversation_Setting_Updated
    }

    /**
     * Null when the payload lacked commandType, could not be parsed, or named a type this enum
     * does not have.
     */
    private CommandType commandType;
    private String id;

    public UpdateStatusMessage(byte[] data) {
        super(data);
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // Read before id, so a missing or unknown commandType also leaves id null.
            commandType = CommandType.valueOf(json.getString("commandType"));
            id = json.optString("id", null);
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public UpdateStatusMessage(Parcel in) {
        String type = ParcelUtils.readFromParcel(in);
        // Guards valueOf, which throws on a null name; writeToParcel writes null for a null
        // commandType.
        commandType = type == null ? null : CommandType.valueOf(type);
        id = ParcelUtils.readFromParcel(in);
    }

    public CommandType getCommandType() {
        return commandType;
    }

    public String getId() {
        return id;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // Example: Staff_Updated with id s1 encodes both keys. With a null commandType,
            // Android's put drops that key, and decoding yields a null commandType and, because
            // parsing stops at that read, a null id too.
            json.put("commandType", commandType == null ? null : commandType.name());
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, commandType == null ? null : commandType.name());
        ParcelUtils.writeToParcel(dest, id);
    }

    public static final Creator<UpdateStatusMessage> CREATOR = new Creator<UpdateStatusMessage>() {
        @Override
        public UpdateStatusMessage createFromParcel(Parcel source) {
            return new UpdateStatusMessage(source);
        }

        @Override
        public UpdateStatusMessage[] newArray(int size) {
            return new UpdateStatusMessage[size];
        }
    };
}
