/*
 * Carries a group event such as create, rename, mute changes or manager updates, turning it to and
 * from JSON bytes for the IM SDK and to and from a Parcel. Unlike the member-change message, the
 * byte constructor parses the action first, so an unreadable or unknown action stops parsing
 * before any other field is read. groupType travels as an int and becomes a GroupInfo.GroupType
 * only when getGroupType is called.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import cn.rongcloud.rce.lib.model.GroupInfo;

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
 * Notice from the app server about a group. JSON: {"action": name of a GroupNotifyActionType,
 * "groupId", "groupType": GroupType ordinal, "operatorId", "data": action data (the new name for
 * ACTION_RENAME), "targetUserIds": [ids]}.
 */
@MessageTag(value = "RCE:GrpNtfy", flag = MessageTag.ISPERSISTED)
public class GroupNotifyMessage extends MessageContent {

    public enum GroupNotifyActionType {
        ACTION_CREATE,
        ACTION_DISMISS,
        ACTION_RENAME,
        ACTION_UPDATE_GROUP_MANAGER,
        ACTION_NOTICE_DELETE,
        ACTION_MUTE_OPEN,
        ACTION_MUTE_CLOSE,
        ACTION_MUTE_ADD,
        ACTION_MUTE_REMOVE
    }

    /**
     * Null when the payload could not be parsed or named an action this enum lacks.
     */
    private GroupNotifyActionType actionType;
    private String groupId;
    /**
     * Kept as a raw int so JSON and Parcel carry a number; a missing key decodes as 0.
     */
    private int groupType;
    private String operatorId;
    private String data;
    private List<String> targetUserIds = new ArrayList<>();

    public GroupNotifyMessage(byte[] bytes) {
        super(bytes);
        try {
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            // Example: {"action":"ACTION_X","groupId":"g1"} throws here and is caught, leaving
            // groupId null and targetUserIds empty, since the reads below never run.
            actionType = GroupNotifyActionType.valueOf(json.getString("action"));
            groupId = json.optString("groupId", null);
            // optInt gives 0 when the key is missing or not numeric.
            groupType = json.optInt("groupType");
            operatorId = json.optString("operatorId", null);
            data = json.optString("data", null);
            JSONArray ids = json.optJSONArray("targetUserIds");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                targetUserIds.add(ids.getString(i));
            }
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public GroupNotifyMessage(Parcel in) {
        actionType = GroupNotifyActionType.valueOf(ParcelUtils.readFromParcel(in));
        groupId = ParcelUtils.readFromParcel(in);
        // Parcel order is action, groupId, groupType, operatorId, data, then the ids, matching
        // writeToParcel; groupType uses the int overloads on both sides.
        groupType = ParcelUtils.readIntFromParcel(in);
        operatorId = ParcelUtils.readFromParcel(in);
        data = ParcelUtils.readFromParcel(in);
        in.readStringList(targetUserIds);
    }

    public GroupNotifyActionType getActionType() {
        return actionType;
    }

    public String getGroupId() {
        return groupId;
    }

    public GroupInfo.GroupType getGroupType() {
        // Converted from the stored int on every call through GroupInfo.GroupType.valueOf.
        return GroupInfo.GroupType.valueOf(groupType);
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getData() {
        return data;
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
            json.put("groupType", groupType);
            json.put("operatorId", operatorId);
            json.put("data", data);
            // Android's JSONObject.put drops null string fields, and optString decodes them back
            // to null; an empty id list encodes as [].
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
        ParcelUtils.writeToParcel(dest, groupType);
        ParcelUtils.writeToParcel(dest, operatorId);
        ParcelUtils.writeToParcel(dest, data);
        dest.writeStringList(targetUserIds);
    }

    public static final Creator<GroupNotifyMessage> CREATOR = new Creator<GroupNotifyMessage>() {
        @Override
        public GroupNotifyMessage createFromParcel(Parcel source) {
            return new GroupNotifyMessage(source);
        }

        @Override
        public GroupNotifyMessage[] newArray(int size) {
            return new GroupNotifyMessage[size];
        }
    };
}
