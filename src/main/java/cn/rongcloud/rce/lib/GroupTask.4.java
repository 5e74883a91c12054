package cn.rongcloud.rce.lib;

import android.database.Cursor;
import android.text.TextUtils;
import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;
import cn.rongcloud.rce.lib.db.adapter.SQLiteStatement;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupInviteInfo;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.model.internal.InternalGroupInviteInfo;
import cn.rongcloud.rce.lib.model.internal.InternalUpdateResultInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.utils.SearchUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupTask extends ITask {

    public enum GroupJoinVerify {
        VERIFY_OFF(0),
        VERIFY_ON(1);

        private int value;

        GroupJoinVerify(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any code other than 1 reads as VERIFY_OFF, so a stored NULL or an unexpected number
         * never throws.
         */
        public static GroupJoinVerify valueOf(int v) {
            for (GroupJoinVerify groupJoinVerify : values()) {
                if(v == groupJoinVerify.getValue()) {
                    return groupJoinVerify;
                }
            }
            return VERIFY_OFF;
        }
    }

    public enum GroupMuteStatus {
        MUTE_OFF(0),
        MUTE_ON(1);

        private int value;

        GroupMuteStatus(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any code other than 1 reads as MUTE_OFF.
         */
        public static GroupMuteStatus valueOf(int v) {
            for (GroupMuteStatus groupMuteStatus : values()) {
                if(v == groupMuteStatus.getValue()) {
                    return groupMuteStatus;
                }
            }
            return MUTE_OFF;
        }
    }



    public enum GroupStatus {
        NORMAL(0),
        DISMISS(2);

        private int value;

        GroupStatus(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes, including 1, fall back to NORMAL rather than failing. Only 0 and 2 are
         * distinct states.
         */
        public static GroupStatus valueOf(int v) {
            for (GroupStatus groupStatus : values()) {
                if(v == groupStatus.getValue()) {
                    return groupStatus;
                }
            }
            return NORMAL;
        }
    }

    /**
     * Returns 0 both when the database is not ready and when the group has no local row, so
     * callers cannot tell these cases from a stored version of 0.
     */
    public int getGroupVersion(String groupId) {
        DbHelper dbHelper = taskDispatcher.getDbHelper();

        if(dbHelper == null) {
            RceLog.e("WMMZITASK", "getGroupVersion db is not init");
            return 0;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("select version from t_group where uid = ?", new String[]{groupId});

        int version = 0;
        if (cursor.moveToFirst()) {
            version = cursor.getInt(cursor.getColumnIndex("version"));
        }
        cursor.close();
        return version;
    }

    /**
     * Returns null when the group has no local row or the database is not ready.
     */
    public GroupInfo getGroupInfoFromDb(String groupId) {
        List<String> groupIds = new ArrayList<>();
        groupIds.add(groupId);
        List<GroupInfo> groupInfos = getGroupInfosFromDb(groupIds, true);
        if (groupInfos == null || groupInfos.isEmpty()) {
            return null;
        }
        return groupInfos.get(0);
    }

    private List<GroupInfo> getGroupInfosFromDb(List<String> groupIds, boolean withMember) {

        List<GroupInfo> result = new ArrayList<>();
        // A null or empty list returns an empty list before the database is touched, which also
        // avoids building an empty "()" clause.
        if (groupIds == null || groupIds.isEmpty()) {
            return result;
        }


        String sql = "SELECT `uid`, `name`, `portrait_url`, `type`, `depart_id`, `manager_id`, `creator_id`,`company_id`, `notice`, `member_count`, `max_count`, `is_mute`, `is_verify`, `group_status`, `permission_invite_member`, `permission_publish_notice` FROM t_group WHERE `uid` in ";

        DbHelper dbHelper = taskDispatcher.getDbHelper();

        if(dbHelper == null) {
            RceLog.e("WMMZITASK", "getGroupInfosFromDb db is not init");
            return result;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        // one placeholder per group id, bound as query arguments
        String s = "(";
        for(int i = 0; i < groupIds.size(); i++) {
            if(i > 0) {
                s += ",";
            }
            s += "?";
        }
        s = s + ")";
        sql = sql + s;

        Cursor cursor = db.rawQuery(sql, groupIds.toArray(new String[0]));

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

            groupInfo.setGroupMuteStatus(GroupMuteStatus.valueOf(cursor.getInt(cursor
                    .getColumnIndex("is_mute"))));
            groupInfo.setJoinVerify(GroupJoinVerify.valueOf(cursor.getInt(cursor
                    .getColumnIndex("is_verify"))));

            groupInfo.setGroupStatus(GroupStatus.valueOf(cursor.getInt(cursor
                    .getColumnIndex("group_status"))));

            groupInfo.setPermissionLevelForInviteMember(cursor.getInt(cursor
                    .getColumnIndex("permission_invite_member")));
            groupInfo.setPermissionLevelForPublishNotice(cursor.getInt(cursor
                    .getColumnIndex("permission_publish_notice")));

            // With members requested, each row triggers its own member query. Rows come back in
            // database order, not the order of groupIds.
            if (withMember) {
                groupInfo.setMembers(getGroupMembersFromDb(groupInfo.getId()));
            }
            result.add(groupInfo);
        }

        cursor.close();

        return result;

    }


    /**
     * Writes all twenty columns at once, including the pinyin search columns derived from the
     * name, so a partial GroupInfo overwrites the stored fields too.
     */
    private void saveGroupInfoToDb(GroupInfo groupInfo) {
        DbHelper dbHelper = taskDispatcher.getDbHelper();

        if(dbHelper == null) {
            RceLog.e("WMMZITASK", "saveGroupInfoToDb db is not init");
            return;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        String sql = "INSERT OR REPLACE INTO t_group("
                + "uid, name, portrait_url, type, depart_id, manager_id, creator_id, notice, notice_update_dt, member_count, max_count, company_id, version, pinyin_initial, pinyin_full, is_mute, is_verify, group_status, permission_invite_member, permission_publish_notice) "
                + "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,? , ?, ?, ?)";


        db.beginTransaction();

        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindString(1, groupInfo.getId());
        statement.bindString(2, groupInfo.getName());
        statement.bindString(3, groupInfo.getPortraitUrl());
        // The type is stored as its ordinal, while the reader passes the stored int to
        // GroupInfo.GroupType.valueOf, so both sides must keep the same numbering.
        statement.bindLong(4, groupInfo.getType().ordinal());
        statement.bindString(5, groupInfo.getDepartId());
        statement.bindString(6, groupInfo.getManagerId());
        statement.bindString(7, groupInfo.getCreatorId());
        statement.bindString(8, groupInfo.getNotice());
        statement.bindLong(9, groupInfo.getNoticeUpdateDt());
        statement.bindLong(10, groupInfo.getMemberCnt());
        statement.bindLong(11, groupInfo.getMaxCnt());
        statement.bindString(12, groupInfo.getOrganizationId());
        statement.bindLong(13, groupInfo.getVersion());
        // The search columns are recomputed from the name on every save so they stay in step with
        // it.
        statement.bindString(14, SearchUtils.initialSearchableString(groupInfo.getName()));
        statement.bindString(15, SearchUtils.fullSearchableString(groupInfo.getName()));
        // The flag columns store getValue(), not ordinal(). For GroupStatus they differ: DISMISS
        // has ordinal 1 but value 2, and the readers expect the value.
        statement.bindLong(16, groupInfo.getGroupMuteStatus().getValue());
        statement.bindLong(17, groupInfo.getJoinVerify().getValue());
        statement.bindLong(18, groupInfo.getGroupStatus().getValue());
        statement.bindLong(19, groupInfo.getPermissionLevelForInviteMember());
        statement.bindLong(20, groupInfo.getPermissionLevelForPublishNotice());

        statement.executeInsert();

        statement.close();

        // The transaction commits only if marked successful before endTransaction.
        db.setTransactionSuccessful();
        db.endTransaction();
    }



    private void updateGroupPortrait(String groupId, String portraitUrl, int version) {
        DbHelper dbHelper = taskDispatcher.getDbHelper();

        if(dbHelper == null) {
            RceLog.e("WMMZITASK","updateGroupPortrait db is not init");
            return;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        String sql = "UPDATE t_group SET portrait_url = ?, version = ?  where uid = ? ";
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindString(1, portraitUrl);
        statement.bindLong(2, version);
        statement.bindString(3, groupId);

        statement.executeUpdateDelete();

        statement.close();

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Only the name column changes here; pinyin_initial and pinyin_full keep the values from the
     * last full save.
     */
    private void updateGroupName(String groupId,  String groupName) {
        DbHelper dbHelper = taskDispatcher.getDbHelper();

        if(dbHelper == null) {
            RceLog.e("WMMZITASK","updateGroupName db is not init");
            return;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        String sql = "UPDATE t_group SET name = ?  where uid = ? ";
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindString(1, groupName);
        statement.bindString(2, groupId);

        statement.executeUpdateDelete();

        statement.close();

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void updateGroupMuteStatus(String groupId,  GroupMuteStatus groupMuteStatus) {
        DbHelper dbHelper = taskDispatcher.getDbHelper();

        if(dbHelper == null) {
            RceLog.e("WMMZITASK","updateGroupMuteStatus db is not init");
            return;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        String sql = "UPDATE t_group SET is_mute = ?  where uid = ? ";
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindLong(1, groupMuteStatus.getValue());
        statement.bindString(2, groupId);

        statement.executeUpdateDelete();

        statement.close();

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The alias comes first, before the group and member ids.
     */
    private void updateGroupAlias(String groupAlias,  String groupId, String memberId) {
        DbHelper dbHelper = taskDispatcher.getDbHelper();

        if(dbHelper == null) {
            RceLog.e("WMMZITASK","updateGroupAlias db is not init");
            return;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        String sql = "UPDATE t_group_member SET galias = ?  where group_id = ? and staff_id = ?";
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindString(1, groupAlias);
        statement.bindString(2, groupId);
        statement.bindString(3, memberId);

        statement.executeUpdateDelete();

        statement.close();

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void updateGroupJoinValidation(String groupId,  GroupJoinVerify groupJoinValidation) {
        DbHelper dbHelper = taskDispatcher.getDbHelper();

        if(dbHelper == null) {
            RceLog.e("WMMZITASK","updateGroupJoinValidation db is not init");
            return;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        String sql = "UPDATE t_group SET is_verify = ?  where uid = ? ";
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindLong(1, groupJoinValidation.getValue());
        statement.bindString(2, groupId);

        statement.executeUpdateDelete();

        statement.close();

        db.setTransactionSuccessful();
        db.endTransaction();
    }


    private void updateGroupManagerToDb(String groupId, String groupManagerId) {
        DbHelper dbHelper = taskDispatcher.getDbHelper();

        if(dbHelper == null) {
            RceLog.e("WMMZITASK","updateGroupManagerToDb db is not init");
            return;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        String sql = "UPDATE t_group SET manager_id = ?  where uid = ? ";
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindString(1, groupManagerId);
        statement.bindString(2, groupId);

        statement.executeUpdateDelete();

        statement.close();

        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * This deletes only the t_group row; the member rows in t_group_member are removed separately
     * by clearGroupMemberFromDb or removeGroupMemberFromDb.
     */
    private void removeGroupFromDb(String groupId) {
        DbHelper dbHelper = taskDispatcher.getDbHelper();

        if(dbHelper == null) {
            RceLog.e("WMMZITASK","removeGroupFromDb db is not init");
            return;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        String sql = "DELETE FROM t_group where uid = ?";
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindString(1, groupId);

        statement.executeUpdateDelete();

        statement.close();

        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * The local row is renamed only after the server accepts the change. The callback fires first,
     * so a caller reading the database at that moment may still see the old name.
     */
    public void updateGroupName(final String groupId,  final String name,
                                final BooleanResultCallback callback) {
        String path = String.format("/groups/%s/name", groupId);

        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        taskDispatcher.getHttpClientHelper().put(path, map, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
                updateGroupName(groupId, name);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * This changes only the URL and leaves version untouched. Empty URLs are ignored with a
     * warning.
     */
    public void updateLocalGroupPortrait(String groupId, String portraitUrl) {

        DbHelper dbHelper = taskDispatcher.getDbHelper();

        if(dbHelper == null) {
            RceLog.e("WMMZITASK","updateLocalGroupPortrait db is not init");
            return;
        }

        if (TextUtils.isEmpty(portraitUrl)) {
            RceLog.w("WMMZITASK", "updateLocalGroupPortrait null");
            return;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        String sql = "UPDATE t_group SET portrait_url = ? where uid = ? ";
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindString(1, portraitUrl);
        statement.bindString(2, groupId);

        statement.executeUpdateDelete();

        statement.close();

        db.setTransactionSuccessful();
        db.endTransaction();
    }


    public boolean isGroupPortraitExist(String groupPortraitUrl) {

        if (!TextUtils.isEmpty(groupPortraitUrl) && !TextUtils.isEmpty(groupPortraitUrl.trim())) {
            if (groupPortraitUrl.toLowerCase().startsWith("file://")) {
                File file = new File(groupPortraitUrl.substring(7));
                return file.exists();
            } else if (groupPortraitUrl.toLowerCase().startsWith("http")
                    || groupPortraitUrl.toLowerCase().startsWith("https")) {
                return true;
            }
        }

        return false;
    }

    /**
     * The server returns the new version, which is stored together with the URL so later version
     * checks match the server.
     */
    public void updateGroupPortrait(final String groupId, final String groupPortraitUrl,
                                    final BooleanResultCallback callback) {
        String path = String.format("/groups/%s/portrait", groupId);

        Map<String, Object> map = new HashMap<>();
        map.put("portrait_url", groupPortraitUrl);
        taskDispatcher.getHttpClientHelper().put(path, map, new HttpClientHelper.Callback<InternalUpdateResultInfo>() {

            @Override
            public void onSuccess(InternalUpdateResultInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
                updateGroupPortrait(groupId, groupPortraitUrl, result.getVersion());
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }


    public void addMemberToGroup(final String groupId, final List<String> memberIds,
                                 final SimpleResultCallback<GroupInviteInfo> callback) {

        String path = String.format("/groups/%s/invite", groupId);

        Map<String,Object> map = new HashMap<>();
        map.put("ids", memberIds);

        RceLog.d("WMMZITASK", "addMemberToGroup groupId = " + groupId);

        taskDispatcher.getHttpClientHelper().post(path, map, new HttpClientHelper.Callback<InternalGroupInviteInfo>() {
            @Override
            public void onSuccess(final InternalGroupInviteInfo gsonGroupInviteInfo) {
                RceLog.d("WMMZITASK", "addMemberToGroup onSuccess  memberIds =" + memberIds.toString());

                // The caller's callback waits for this refetch. If the refetch fails, the caller
                // gets onFail even though the invite itself succeeded.
                getGroupInfoFromServer(groupId, null, new Callback<GroupInfo>() {
                    @Override
                    public void onSuccess(GroupInfo groupInfo) {
                        GroupInviteInfo groupInviteInfo = new GroupInviteInfo();
                        // Any nonzero flag from the server means a join permit is needed.
                        groupInviteInfo.setNeedJoinPermit(gsonGroupInviteInfo.getNeedJoniPermit() == 0 ? false : true);
                        if(callback != null) {
                            callback.onSuccess(groupInviteInfo);
                        }
                        if(groupInfo.getMembers() != null) {
                            int currentGroupMemberCount = groupInfo.getMembers().size();
                            // The group is refreshed and posted only while it has fewer than 9
                            // members. For example, 5 members after inviting 2 gives 5 < 9 and 3 <
                            // 9, so it refreshes; 9 or more never does.
                            if(currentGroupMemberCount < 9 && ((currentGroupMemberCount - memberIds.size()) < 9 )) {
                                updateAndPostGroupInfo(groupId,groupInfo);
                            }
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        RceLog.d("WMMZITASK", "addMemberToGroup onFail. errorCode:" + errorCode);
                        if (callback != null) {
                            callback.onFail(errorCode);
                        }
                    }
                });
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                RceLog.d("WMMZITASK", "addMemberToGroup fail  memberIds =" + memberIds.toString()
                        + " errorCode = " + errorCode);
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }


    /**
     * After a successful join the group is refetched with no callback, so the caller never learns
     * whether that refresh succeeded.
     */
    public void joinGroup(final String groupId, String joinInfo, final BooleanResultCallback callback) {
        String path = String.format("/groups/%s/join", groupId);

        Map<String,Object> map = new HashMap<>();
        map.put("join_info", joinInfo);

        taskDispatcher.getHttpClientHelper().post(path, map, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                RceLog.d("WMMZITASK", "join success");
                if (callback != null) {
                    callback.onSuccess(true);
                }
                getGroupInfoFromServer(groupId, null, null);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                RceLog.d("WMMZITASK", "join fail errorCode :" + errorCode +"---" + errorCode.getMessage());
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    private void removeGroupMemberFromDb(String groupId, List<String> ids) {
        DbHelper dbHelper = taskDispatcher.getDbHelper();

        if(dbHelper == null) {
            RceLog.e("WMMZITASK","removeGroupMemberFromDb db is not init");
            return;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        db.beginTransaction();

        String sql = "DELETE FROM t_group_member where group_id = ? and staff_id in ";

        // one placeholder per member id, bound after the group id
        String s = "(";
        // The do-while always emits at least one placeholder, so two ids give "(?,?)" and an empty
        // list still gives "(?)". Placeholder 1 is the group id, which is why member ids bind from
        // index 2.
        int i = 0;
        do {
            s += "?";
            i++;
            if(i < ids.size()) {
                s += ",";
            }
        }while (i < ids.size());

        s = s + ")";

        sql += s;

        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindString(1, groupId);
        for (int j = 0; j < ids.size(); j++) {
            statement.bindString(j + 2, ids.get(j));
        }

        statement.executeUpdateDelete();

        statement.close();

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void clearGroupMemberFromDb(String groupId) {
        DbHelper dbHelper = taskDispatcher.getDbHelper();

        if(dbHelper == null) {
            RceLog.e("WMMZITASK","clearGroupMemberFromDb db is not init");
            return;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        db.beginTransaction();

        String sql = "DELETE FROM t_group_member where group_id = ?";
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindString(1, groupId);

        statement.executeUpdateDelete();

        statement.close();

        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * The caller is told of success as soon as the server accepts the removal, before the refetch
     * and local cleanup run.
     */
    public void removeMemberFromGroup(final String groupId, final List<String> ids, final BooleanResultCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("ids", ids);

        String path = String.format("/groups/%s/remove", groupId);

        taskDispatcher.getHttpClientHelper().post(path, map, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }

                // This is evaluated before the server refetch starts and before
                // removeGroupMemberFromDb runs.
                final boolean  needupdate = containsIn9GroupMemberIds(groupId, ids);

                getGroupInfoFromServer(groupId, null, new Callback<GroupInfo>() {
                    @Override
                    public void onSuccess(GroupInfo groupInfo) {

                        if(needupdate && groupInfo.getMembers() != null) {
                            int currentGroupMemberCount = groupInfo.getMembers().size();
                            // The same 9-member rule as in addMemberToGroup applies, but only when
                            // needupdate was true before the removal.
                            if(currentGroupMemberCount < 9 && ((currentGroupMemberCount - ids.size()) < 9 )) {
                                updateAndPostGroupInfo(groupId,groupInfo);
                            }
                        }
                        // The local member rows are deleted only after a successful refetch. If
                        // the refetch fails, they stay and the caller has already been told of
                        // success.
                        removeGroupMemberFromDb(groupId, ids);
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {

                    }
                });

            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }
}
