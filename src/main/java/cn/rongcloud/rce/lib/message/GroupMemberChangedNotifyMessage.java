/*
 * Carries a membership change for a group, with the operator and the affected user ids, turning it
 * to and from JSON bytes for the IM SDK and to and from a Parcel. The byte constructor fills the
 * ids first and the action last, so a bad action still keeps the ids and leaves the action at its
 * initial value.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Notice from the app server that members joined or left a group. JSON: {"action": name of a
 * GroupActionType, "groupId", "operatorId", "targetUserIds": [ids]}. An action this client does not
 * know reads as ACTION_UNSUPPORT.
 */
@MessageTag(value = "RCE:GrpMemChanged", flag = MessageTag.ISPERSISTED)
public class GroupMemberChangedNotifyMessage extends MessageContent {

    public enum GroupActionType {
        ACTION_JOIN,
        ACTION_INVITE,
        ACTION_KICK,
        ACTION_QUIT,
        ACTION_UNSUPPORT
    }

    private GroupActionType actionType = GroupActionType.ACTION_UNSUPPORT;
    private String groupId;
    private String operatorId;
    /**
     * Created by the initializer and never reassigned, so it is never null; both constructors add
     * into it rather than replace it.
     */
    private List<String> targetUserIds = new ArrayList<>();

    public GroupMemberChangedNotifyMessage(byte[] bytes) {
        super(bytes);
        try {
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            groupId = json.optString("groupId", null);
            operatorId = json.optString("operatorId", null);
            JSONArray ids = json.optJSONArray("targetUserIds");
            // A missing or non-array targetUserIds yields no ids; the null check sits in the loop
            // condition, so no separate branch is needed.
            for (int i = 0; ids != null && i < ids.length(); i++) {
                targetUserIds.add(ids.getString(i));
            }
            // Example: {"action":"ACTION_TRANSFER","groupId":"g1"} fills groupId g1, then valueOf
            // throws IllegalArgumentException, which is caught, so actionType keeps
            // ACTION_UNSUPPORT.
            actionType = GroupActionType.valueOf(json.getString("action"));
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public GroupMemberChangedNotifyMessage(Parcel in) {
        actionType = GroupActionType.valueOf(ParcelUtils.readFromParcel(in));
        groupId = ParcelUtils.readFromParcel(in);
        operatorId = ParcelUtils.readFromParcel(in);
        // Read last, matching the writeStringList call that comes last in writeToParcel; the list
        // is filled in place.
        in.readStringList(targetUserIds);
    }

    public GroupActionType getActionType() {
        return actionType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public List<String> getTargetUserIds() {
        return targetUserIds;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", actionType.name());
            json.put("groupId", groupId);
            json.put("operatorId", operatorId);
            // JSONArray's collection constructor copies the ids; an empty list encodes as [].
            json.put("targetUserIds", new JSONArray(targetUserIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, actionType.name());
        ParcelUtils.writeToParcel(dest, groupId);
        ParcelUtils.writeToParcel(dest, operatorId);
        dest.writeStringList(targetUserIds);
    }

    public static final Creator<GroupMemberChangedNotifyMessage> CREATOR = new Creator<GroupMemberChangedNotifyMessage>() {
        @Override
        public GroupMemberChangedNotifyMessage createFromParcel(Parcel source) {
            return new GroupMemberChangedNotifyMessage(source);
        }

        @Override
        public GroupMemberChangedNotifyMessage[] newArray(int size) {
            return new GroupMemberChangedNotifyMessage[size];
        }
    };
}
