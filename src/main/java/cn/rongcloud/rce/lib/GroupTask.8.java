package cn.rongcloud.rce.lib;
import android.database.Cursor;
import android.text.TextUtils;
import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupSingleMemberInfo;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.SearchUtils;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.userinfo.model.GroupUserInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupTask extends ITask {

    private Map<String, GroupInfo.GroupType> groupTypeMap = new HashMap<>();

    // group permission params
    private static class GroupPermissionParams {
        public static class Builder {
            private static final String PARAM_INVITE_MEMBER = "invite_member";
            private static final String PARAM_NEED_JOIN_PERMIT = "need_join_permit";
            private static final String PARAM_PUBLISH_NOTICE = "publish_group_notice";

            public Builder setInviteMemberPermission(int level) {
                params.put(PARAM_INVITE_MEMBER, level);
                return this;
            }

            public Builder setPublishNoticePermission(int level) {
                params.put(PARAM_PUBLISH_NOTICE, level);
                return this;
            }

            public Builder setJoinGroupValidationPermission(GroupJoinVerify permission) {
                params.put(PARAM_NEED_JOIN_PERMIT, permission.getValue());
                return this;
            }

            /**
             * The built object shares the builder's map. Setter calls made on the same builder
             * afterwards also change the params of what was built.
             */
            public GroupPermissionParams build() {
                GroupPermissionParams params = new GroupPermissionParams();
                params.params = this.params;
                return params;
            }

            private Map<String, Object> params = new HashMap<>();
        }

        public Map<String, Object> getPermissionParams() {
            return params;
        }

        private Map<String, Object> params;
    }

    // group approve operation
    public enum GroupApproveOperation {
        PASS(1),
        REMOVE(5);

        private int value = 0;

        private GroupApproveOperation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any value other than 1 or 5 maps to PASS. For example, 3 gives PASS.
         */
        public static GroupApproveOperation valueOf(int value) {
            for (GroupApproveOperation permission : values()) {
                if (value == permission.getValue()) {
                    return permission;
                }
            }

            return PASS;
        }
    }

    public enum GroupJoinVerify {
        VERIFY_OFF(0),
        VERIFY_ON(1);

        private int value = 0;

        private GroupJoinVerify(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any value other than 1 maps to VERIFY_OFF.
         */
        public static GroupJoinVerify valueOf(int value) {
            for (GroupJoinVerify verifyValue : values()) {
                if (value == verifyValue.getValue()) {
                    return verifyValue;
                }
            }

            return VERIFY_OFF;
        }
    }

    private long connectedTime = 0;

    /**
     * Obtain all groups from db
     */
    public List<GroupInfo> getAllGroupInfosFromDb() {
        List<GroupInfo> groupInfos = new ArrayList<>();

        DbHelper mDbHelper = taskDispatcher.getDbHelper();
        // Without a db helper the result is an empty list rather than null.
        if (mDbHelper == null) {
            RceLog.e("WMMZITASK", "getAllGroupInfosFromDb db is not init");
            return groupInfos;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String sql = "SELECT * FROM t_group";
        Cursor cursor = db.rawQuery(sql, null);
        // Each group row triggers its own member query while this cursor is still open. Unknown
        // stored ints fall back to each enum's default through its valueOf(int).
        while (cursor.moveToNext()) {
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setId(cursor.getString(cursor.getColumnIndex("uid")));
            groupInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            groupInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            groupInfo.setType(GroupInfo.GroupType.valueOf(cursor.getInt(cursor.getColumnIndex("type"))));
            groupInfo.setDepartId(cursor.getString(cursor.getColumnIndex("depart_id")));
            groupInfo.setManagerId(cursor.getString(cursor.getColumnIndex("manager_id")));
            groupInfo.setCreatorId(cursor.getString(cursor.getColumnIndex("creator_id")));
            groupInfo.setOrganizationId(cursor.getString(cursor.getColumnIndex("company_id")));
            groupInfo.setNotice(cursor.getString(cursor.getColumnIndex("notice")));
            groupInfo.setMemberCnt(cursor.getInt(cursor.getColumnIndex("member_count")));
            groupInfo.setMaxCnt(cursor.getInt(cursor.getColumnIndex("max_count")));
            groupInfo.setGroupMuteStatus(
                    GroupMuteStatus.valueOf(cursor.getInt(cursor.getColumnIndex("is_mute"))));
            groupInfo.setJoinVerify(
                    GroupJoinVerify.valueOf(cursor.getInt(cursor.getColumnIndex("is_verify"))));
            groupInfo.setGroupStatus(
                    GroupStatus.valueOf(cursor.getInt(cursor.getColumnIndex("group_status"))));
            groupInfo.setPermissionLevelForInviteMember(
                    cursor.getInt(cursor.getColumnIndex("permission_invite_member")));
            groupInfo.setPermissionLevelForPublishNotice(
                    cursor.getInt(cursor.getColumnIndex("permission_publish_notice")));
            groupInfos.add(groupInfo);
            List<GroupMemberInfo> memberInfos = getGroupMembersFromDb(groupInfo.getId());
            groupInfo.setMembers(memberInfos);
        }
        cursor.close();
        return groupInfos;
    }

    @Override
    public int onSyncDataCount(UserType userType) {
        // This task reports a single sync unit regardless of user type.
        return 1;
    }

    @Override
    public void onConnectSuccess(String userId) {
        // Wall-clock milliseconds of the latest successful connection.
        connectedTime = System.currentTimeMillis();
    }

    private void hangUpWhenQuitGroup() {
        // Hangs up whatever call is current, whichever conversation it belongs to. Does nothing
        // when there is no session.
        RongCallSession session = RongCallClient.getInstance().getCallSession();
        if (session != null) {
            RongCallClient.getInstance().hangUpCall(session.getCallId());
        }
    }

    /**
     * Obtain group mute status
     */
    public GroupMuteStatus getGroupMuteStatus(String groupId) {
        // Null when the group is not in the local db.
        GroupMuteStatus result = null;
        GroupInfo groupInfo = getGroupInfoFromDb(groupId);
        if (groupInfo != null) {
            result = groupInfo.getGroupMuteStatus();
        }
        return result;
    }

    public String getGroupManagerId(String groupId) {
        // Null when the group is not in the local db.
        String result = null;
        GroupInfo groupInfo = getGroupInfoFromDb(groupId);
        if (groupInfo != null) {
            result = groupInfo.getManagerId();
        }
        return result;
    }

    public GroupJoinVerify getGroupJoinVerify(String groupId) {
        // Null when the group is not in the local db.
        GroupJoinVerify result = null;
        GroupInfo groupInfo = getGroupInfoFromDb(groupId);
        if (groupInfo != null) {
            result = groupInfo.getJoinVerify();
        }
        return result;
    }

    /**
     * Obtain a staff's nick name in group from the cache, or the given default name
     */
    public String getStaffDisplayNameInGroupFromCache(final String groupId,
                                                      final String memberId, String defaultName) {
        String result = defaultName;
        GroupUserInfo userInfo = RongUserInfoManager.getInstance().getGroupUserInfo(groupId, memberId);
        // A cached entry with an empty nick name still yields the default.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getNickname())) {
            result = userInfo.getNickname();
        }
        return result;
    }

    /**
     * The staff alias takes priority over the group nick name. A NullPointerException from either
     * lookup leaves the default in place.
     */
    private String getStaffDisplayNameInGroupFromDb(String groupId, String memberId, String defaultName) {
        String result = defaultName;
        try {
            StaffInfo staffInfo = UserTask.getInstance().getStaffInfoFromDB(memberId);
            if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getAlias())) {
                result = staffInfo.getAlias();
            } else {
                GroupMemberInfo memberInfo = GroupTask.getInstance().getGroupMemberFromDb(groupId,
                        memberId);
                if (memberInfo != null && !TextUtils.isEmpty(memberInfo.getNickName())) {
                    result = memberInfo.getNickName();
                }
            }
        } catch (NullPointerException e) {

        }
        return result;
    }

    /**
     * Obtain a staff's name in a group from the local db.
     *
     * @return The staff's alias, priority 1.
     * If there is a nick name in the group, priority 2.
     * Otherwise empty, and the base information is requested from the server and passed to the callback,
     * see {@link UserTask#getUserBaseInfo(String, SimpleResultCallback)}
     */
    public String getStaffDisplayNameInGroupFromDb(String groupId, String staffId, final SimpleResultCallback<UserBasicInfo> callback) {
        // An empty id returns "" without ever calling the callback.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(staffId)) {
            return "";
        }
        String result = getStaffDisplayNameInGroupFromDb(groupId, staffId, "");
        // The empty result is returned right away. The callback is only invoked later, on the UI
        // thread, once the server returns the base info.
        if (TextUtils.isEmpty(result)) {
            UserTask.getInstance().getUserBaseInfo(staffId, new SimpleResultCallback<UserBasicInfo>() {
                @Override
                public void onSuccessOnUiThread(UserBasicInfo info) {
                   callback.onSuccess(info);
                }
            });
        }
        return result;
    }

    /**
     * Returns null when the staff has an alias or there is no group nick name,
     * otherwise a GroupUserInfo carrying the group nick name.
     */
    public GroupUserInfo getGroupUserInfo(StaffInfo userAlias, GroupSingleMemberInfo groupNickName) {
        // An alias takes priority, so a staff with an alias gets no group-specific user info.
        if (userAlias != null && !TextUtils.isEmpty(userAlias.getAlias())) {
            return null;
        }
        if (groupNickName != null && !TextUtils.isEmpty(groupNickName.getNickName())) {
            return new GroupUserInfo(groupNickName.getGroupId(), groupNickName.getMemberId(), groupNickName.getNickName());
        }
        return null;
    }

    /**
     * Returns null when the staff has an alias or there is no group nick name,
     * otherwise the group nick name.
     */
    public String getGroupMemberNickName(StaffInfo userAlias, GroupSingleMemberInfo groupNickName) {
        if (userAlias != null && !TextUtils.isEmpty(userAlias.getAlias())) {
            return null;
        }
        if (groupNickName != null && !TextUtils.isEmpty(groupNickName.getNickName())) {
            return groupNickName.getNickName();
        }
        return null;
    }


    // permission level 1: managers only
    public boolean checkIfManagerOnlyEnabled(GroupInfo groupInfo) {
        // True only when both levels are exactly 1. groupInfo must not be null.
        return groupInfo.getPermissionLevelForPublishNotice() == 1
                && groupInfo.getPermissionLevelForInviteMember() == 1;
    }

    public enum GroupMuteStatus {
        MUTE_OFF(0),
        MUTE_ON(1);

        private int value = 0;

        private GroupMuteStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any value other than 1 maps to MUTE_OFF.
         */
        public static GroupMuteStatus valueOf(int value) {
            for (GroupMuteStatus permission : values()) {
                if (value == permission.getValue()) {
                    return permission;
                }
            }

            return MUTE_OFF;
        }
    }

    public enum GroupStatus {
        NORMAL(0),
        DISMISS(2);

        private int value = 0;

        private GroupStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any value other than 2 maps to NORMAL, including 1.
         */
        public static GroupStatus valueOf(int value) {
            for (GroupStatus status : values()) {
                if (value == status.getValue()) {
                    return status;
                }
            }

            return NORMAL;
        }
    }

    public enum GroupMemberMuteStatus {
        NORMAL(0),
        MUTE_BLACKLIST(1),
        MUTE_WHITELIST(2);

        private int value = 0;

        private GroupMemberMuteStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Values outside 0 to 2 map to NORMAL.
         */
        public static GroupMemberMuteStatus valueOf(int value) {
            for (GroupMemberMuteStatus status : values()) {
                if (value == status.getValue()) {
                    return status;
                }
            }

            return NORMAL;
        }
    }

    /**
     * Search members in the group with a given condition
     *
     * @param memberMuteStatus see {@link GroupMemberMuteStatus}
     */
    public void searchMuteListStaffFromGroup(final String keyWord, final String groupId, final GroupMemberMuteStatus memberMuteStatus,
                                             final SimpleResultCallback<List<SearchStaffInfo>> callback) {
        // Both ids must be non-empty. Otherwise the callback fails with ARGUMENT_ERROR at once and
        // nothing is posted.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(keyWord)) {
            if (callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            }
            return;
        }

        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // With no callback the query is never run. The result is delivered through
                // onSuccess from the work handler, not on the UI thread.
                if (callback != null) {
                    List<SearchStaffInfo> result = searchMuteListStaffFromDb(keyWord, groupId, memberMuteStatus);
                    callback.onSuccess(result);
                }
            }
        });

    }

    /**
     * Search members in the group with a given condition from local db
     *
     * @param memberMuteStatus see {@link GroupMemberMuteStatus}
     */
    private List<SearchStaffInfo> searchMuteListStaffFromDb(String keyWord, String groupId, GroupMemberMuteStatus memberMuteStatus) {
        List<SearchStaffInfo> staffInfos = new ArrayList<>();

        DbHelper mDbHelper = taskDispatcher.getDbHelper();
        if (mDbHelper == null) {
            RceLog.e("WMMZITASK", "searchMuteListStaffFromDb db is not init");
            return staffInfos;
        }
        if (TextUtils.isEmpty(keyWord)) {
            return staffInfos;
        }

        String matchedStr = DbHelper.sqliteEscape(keyWord);
        if (TextUtils.isEmpty(matchedStr)) {
            return staffInfos;
        }

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String contains = "%" + matchedStr + "%";
        // The full-pinyin columns are matched with "%$" + keyword + "%", so the keyword must
        // follow a '$' in the stored value. For keyword "li" that gives "%$li%", while the other
        // four columns use "%li%".
        String containsFull = "%$" + matchedStr + "%";
        List<String> args = new ArrayList<>();
        // The order of these six entries must match the six LIKE placeholders below: name, name
        // initials, full name pinyin, alias, alias initials, full alias pinyin.
        args.add(contains);
        args.add(contains);
        args.add(containsFull);
        args.add(contains);
        args.add(contains);
        args.add(containsFull);
        // Every LIKE here uses '/' as its escape character, and the keyword in the patterns is the
        // result of DbHelper.sqliteEscape.
        String sql = "SELECT t_staff.uid, t_staff.name, t_staff.alias, t_depart.name, t_staff.portrait_url , t_staff.executive_level "
                + "FROM t_staff "
                + "LEFT JOIN t_depart ON depart_id = t_depart.uid "
                + "WHERE ( t_staff.name LIKE ? ESCAPE '/' "
                + "OR t_staff.name_pinyin_initial LIKE ? ESCAPE '/' "
                + "OR t_staff.name_pinyin_full LIKE ? ESCAPE '/' "
                + "OR t_staff.alias LIKE ? ESCAPE '/' "
                + "OR t_staff.alias_pinyin_initial LIKE ? ESCAPE '/' "
                + "OR t_staff.alias_pinyin_full LIKE ? ESCAPE '/') ";
        // With a group id, only members of that group whose mute_status equals the given enum's
        // value are kept. That value is written into the SQL text, so groupId is the only extra
        // bound argument, making seven in all.
        if (!TextUtils.isEmpty(groupId)) {
            sql = "SELECT t_staff.uid, t_staff.name, t_staff.alias, t_depart.name, t_staff.portrait_url , t_staff.executive_level "
                    + "FROM t_staff "
                    + "LEFT JOIN t_depart ON depart_id = t_depart.uid "
                    + "WHERE ( t_staff.name LIKE ? ESCAPE '/' "
                    + "OR t_staff.name_pinyin_initial LIKE ? ESCAPE '/' "
                    + "OR t_staff.name_pinyin_full LIKE ? ESCAPE '/' "
                    + "OR t_staff.alias LIKE ? ESCAPE '/' "
                    + "OR t_staff.alias_pinyin_initial LIKE ? ESCAPE '/' "
                    + "OR t_staff.alias_pinyin_full LIKE ? ESCAPE '/') "
                    + "AND t_staff.uid IN ("
                    + "SELECT staff_id FROM t_group_member "
                    + "WHERE group_id = ?"
                    + " AND mute_status = " + memberMuteStatus.getValue() + ")";
            args.add(groupId);
        }

        // The friend and user-type filter, and the ordering, apply only when no group id is given.
        // If the own staff info is missing, neither is added and rows come back unfiltered and
        // unordered. Non-visitors see user types 0 and 2, plus type 1 only when present in
        // t_friends. Visitors see only t_friends entries.
        if (TextUtils.isEmpty(groupId)) {
            StaffInfo myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
            if (myStaffInfo != null) {
                if (!UserType.VISITOR.equals(myStaffInfo.getUserType())) {
                    sql += "AND ((t_staff.user_type = 0 OR t_staff.user_type = 2) "
                            + "OR (t_staff.user_type = 1  AND t_staff.uid IN (SELECT uid FROM t_friends))) "
                            + "ORDER BY t_staff.name_pinyin_full";
                } else {
                    sql += "AND t_staff.uid IN (SELECT uid FROM t_friends) "
                            + "ORDER BY t_staff.name_pinyin_full";
                }
            }
        }

        // every '?' in the query is bound to the matching entry of args
        Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));
        while (cursor.moveToNext()) {
            SearchStaffInfo staffInfo = new SearchStaffInfo();
            staffInfo.setId(cursor.getString(0));

            String username = cursor.getString(1);
            staffInfo.setName(username);
            if (username != null) {
                SearchUtils.Range nameRange = SearchUtils.rangeOfKeyword(username, keyWord);
                if (nameRange != null) {
                    staffInfo.setNameMatchStart(nameRange.getStart());
                    // The stored end is one past the range end. For example, a range of start 2
                    // and end 3 is saved as start 2, end 4.
                    staffInfo.setNameMatchEnd(nameRange.getEnd() + 1);
                }
            }

            String alias = cursor.getString(2);
            // A null alias is left unset on the result and skips match highlighting. A null name
            // is still set but also skips highlighting.
            if (alias != null) {
                staffInfo.setAlias(alias);
                SearchUtils.Range aliasRange = SearchUtils.rangeOfKeyword(alias, keyWord);
                if (aliasRange != null) {
                    staffInfo.setAliasMatchStart(aliasRange.getStart());
                    staffInfo.setAliasMatchEnd(aliasRange.getEnd() + 1);
                }
            }

            staffInfo.setDepartName(cursor.getString(3));
            staffInfo.setPortraitUrl(cursor.getString(4));
            // Only an executive_level of exactly 1 counts as executive.
            staffInfo.setExecutive(cursor.getInt(5) == 1);
            staffInfos.add(staffInfo);
        }
        cursor.close();
        return staffInfos;
    }

    /**
     * Display name of a group member, in order of priority:
     * the staff's alias, the group nick name, the staff's name, otherwise the given name.
     */
    public String getDisplayName(String groupId, String memberId, String alias) {
        String result = alias;
        try {
            StaffInfo friendInfo = UserTask.getInstance().getStaffInfoFromDB(memberId);
            GroupMemberInfo groupMember = GroupTask.getInstance().getGroupMemberFromDb(groupId, memberId);
            if (friendInfo != null && !TextUtils.isEmpty(friendInfo.getAlias())) {
                result = friendInfo.getAlias();
            } else if (groupMember != null && !TextUtils.isEmpty(groupMember.getNickName())) {
                result = groupMember.getNickName();
            } else if (friendInfo != null && !TextUtils.isEmpty(friendInfo.getName())) {
                result = friendInfo.getName();
            }
        } catch (NullPointerException e) {

        }
        return result;
    }

    public GroupInfo.GroupType getGroupType(String groupId) {
        // Read from the in-memory map only. Null for any group not recorded there.
        return groupTypeMap.get(groupId);
    }

    /**
     * The instance is created when this holder class is first initialized, which the JVM
     * guarantees happens once.
     */
    private static class SingleTonHolder {
        private static GroupTask sIns = new GroupTask();
    }

    public String getBeKickedGroupId() {
        // The same fixed string is returned every time, whatever state the task is in.
        return "be_kicked_from_group";
    }

    public interface GroupActionObserver {
        void onDismissed(GroupNotifyMessage message);
    }

    /**
     * An inner, non-static class, so every event holds a reference to its enclosing GroupTask.
     */
    public class GroupMuteEvent {
        private GroupNotifyMessage groupNotifyMessage;
        private long sentTime;
        private String groupId;

        public GroupMuteEvent(String groupId, GroupNotifyMessage groupNotifyMessage, long sentTime) {
            this.groupNotifyMessage = groupNotifyMessage;
            this.sentTime = sentTime;
            this.groupId = groupId;
        }

        public GroupNotifyMessage getGroupNotifyMessage() {
            return groupNotifyMessage;
        }

        public long getSentTime() {
            return sentTime;
        }

        public String getGroupId() {
            return groupId;
        }
    }

    /**
     * These numbers do not line up with GroupMemberMuteStatus, where 1 is the blacklist and 2 the
     * whitelist. Convert by name, not by value.
     */
    public enum MemberMuteStatusType {
        WHITE(0),
        BLACK(1);
        int value;

        MemberMuteStatusType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
