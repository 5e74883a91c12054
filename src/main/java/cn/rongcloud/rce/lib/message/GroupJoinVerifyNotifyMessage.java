/*
 * Carries one join-request notice, an action plus a group id, turning it to and from JSON bytes
 * for the IM SDK and to and from a Parcel. Unlike the other group messages here, both directions
 * allow a null action: it is written as absent and read back as null.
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
 * Notice from the approval robot about requests to join a group. APPLY announces a new request; the
 * CLEAR_* actions tell the client to drop notices. JSON: {"action": name of a
 * GroupReceiverActionType, "groupId"}.
 */
@MessageTag(value = "RCE:GrpRcvNtfy", flag = MessageTag.ISCOUNTED)
public class GroupJoinVerifyNotifyMessage extends MessageContent {

    public enum GroupReceiverActionType {
        APPLY,
        CLEAR_UNREAD,
        CLEAR_ALL,
        CLEAR_GROUP
    }

    private GroupReceiverActionType actionType;
    private String groupId;

    public GroupJoinVerifyNotifyMessage(byte[] bytes) {
        super(bytes);
        try {
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            // Read before the action, so a payload with a bad or unknown action still keeps its
            // groupId; a missing key gives null.
            groupId = json.optString("groupId", null);
            actionType = GroupReceiverActionType.valueOf(json.getString("action"));
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public GroupJoinVerifyNotifyMessage(Parcel in) {
        String action = ParcelUtils.readFromParcel(in);
        // A null name, which writeToParcel writes when actionType was null, maps back to null
        // instead of reaching valueOf.
        actionType = action == null ? null : GroupReceiverActionType.valueOf(action);
        groupId = ParcelUtils.readFromParcel(in);
    }

    public GroupReceiverActionType getActionType() {
        return actionType;
    }

    public String getGroupId() {
        return groupId;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // Android's JSONObject.put drops a key whose value is null, so a null action or group
            // id is left out. Decoding then finds no action, getString throws, and the message
            // reads back with a null actionType but its groupId intact.
            json.put("action", actionType == null ? null : actionType.name());
            json.put("groupId", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, actionType == null ? null : actionType.name());
        ParcelUtils.writeToParcel(dest, groupId);
    }

    public static final Creator<GroupJoinVerifyNotifyMessage> CREATOR = new Creator<GroupJoinVerifyNotifyMessage>() {
        @Override
        public GroupJoinVerifyNotifyMessage createFromParcel(Parcel source) {
            return new GroupJoinVerifyNotifyMessage(source);
        }

        @Override
        public GroupJoinVerifyNotifyMessage[] newArray(int size) {
            return new GroupJoinVerifyNotifyMessage[size];
        }
    };
}
