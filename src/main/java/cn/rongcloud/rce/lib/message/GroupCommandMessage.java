/*
 * Carries a group command as a single action name, turning it to and from JSON bytes for the IM
 * SDK and to and from a Parcel for passing between Android components. encode and the byte
 * constructor must agree on the action key, and writeToParcel and the Parcel constructor must
 * agree on field order.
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
 * Command from the app server about a group (sent into the group conversation). JSON:
 * {"action": name of a GroupCommandActionType}.
 */
@MessageTag(value = "RCE:GrpCmd", flag = MessageTag.NONE)
public class GroupCommandMessage extends MessageContent {

    public enum GroupCommandActionType {
        ACTION_UPDATE_PORTRAIT,
        ACTION_OPEN_JOIN_PERMIT,
        ACTION_CLOSE_JOIN_PERMIT
    }

    private GroupCommandActionType actionType;

    /**
     * Malformed JSON, a missing action key or a name not in GroupCommandActionType is printed and
     * leaves actionType null.
     */
    public GroupCommandMessage(byte[] bytes) {
        super(bytes);
        try {
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            actionType = GroupCommandActionType.valueOf(json.getString("action"));
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public GroupCommandMessage(Parcel in) {
        actionType = GroupCommandActionType.valueOf(ParcelUtils.readFromParcel(in));
    }

    public GroupCommandActionType getActionType() {
        return actionType;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // Stores the enum name, so renaming a constant changes the wire value; a receiver
            // whose enum lacks the name gets a null actionType.
            json.put("action", actionType.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the name as the only value; the Parcel constructor reads it back with valueOf.
        ParcelUtils.writeToParcel(dest, actionType.name());
    }

    public static final Creator<GroupCommandMessage> CREATOR = new Creator<GroupCommandMessage>() {
        @Override
        public GroupCommandMessage createFromParcel(Parcel source) {
            return new GroupCommandMessage(source);
        }

        @Override
        public GroupCommandMessage[] newArray(int size) {
            return new GroupCommandMessage[size];
        }
    };
}
