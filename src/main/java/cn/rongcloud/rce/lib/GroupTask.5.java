package cn.rongcloud.rce.lib;
import android.database.Cursor;
import android.os.Looper;
import android.text.TextUtils;

import cn.rongcloud.common.manager.ThreadManager;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;
import cn.rongcloud.rce.lib.db.adapter.SQLiteStatement;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.FavGroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupSingleMemberInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.model.internal.InternalFavGroupListInfo;
import cn.rongcloud.rce.lib.model.internal.InternalGroupMemberListInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.utils.SearchUtils;
import io.rong.imkit.userinfo.model.GroupUserInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches group members and favourite groups from the server and caches them in the local
 * t_group_member and t_staff tables. The database methods log and return early when there is no
 * database helper.
 */
public class GroupTask extends ITask {
    /**
     * Compared only against VISITOR here. When it is VISITOR, fetched members also get a local
     * staff row written.
     */
    private UserType curUserType;

    public enum GroupMemberMuteStatus {
        NORMAL(0),
        MUTE_BLACKLIST(1),
        MUTE_WHITELIST(2);

        private int value;

        GroupMemberMuteStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any number without a matching status, including unknown server values, maps to NORMAL
         * instead of failing.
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
     * Fetches all members of a group, then replaces the group's stored membership and adds any new
     * staff rows before calling back.
     */
    public void getGroupMembersFromServer(final String groupId, final Callback<List<GroupMemberInfo>> callback) {
        String path = String.format("/groups/%s/members", groupId);
        taskDispatcher.getHttpClientHelper().get(path, new HttpClientHelper.Callback<InternalGroupMemberListInfo>() {
            @Override
            public void onSuccess(InternalGroupMemberListInfo internalGroupMemberListInfo) {
                // A null member list skips all writes and reaches the callback as null.
                if (internalGroupMemberListInfo.getData() != null) {
                    // The list is reversed in place before saving, so rows are inserted in reverse
                    // server order and get rising _id values in that order. The local read breaks
                    // create_dt ties by _id, and the caller also receives this reversed list.
                    Collections.reverse(internalGroupMemberListInfo.getData());
                    saveMemberListToDb(internalGroupMemberListInfo.getData());
                    saveGroupMemberListToDb(groupId, internalGroupMemberListInfo.getData());
                }
                if (UserType.VISITOR.equals(curUserType) && internalGroupMemberListInfo.getData() != null) {
                    saveMemberListToDb(internalGroupMemberListInfo.getData());
                }
                if (callback != null) {
                    callback.onSuccess(internalGroupMemberListInfo.getData());
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback!=null){
                    callback.onFail(code);
                }
            }
        });
    }

    public void getGroupMemberFromServer(final String groupId, final String memberId, final SimpleResultCallback<GroupSingleMemberInfo> callback){
        internalGetGroupMemberFromServer(groupId, memberId, new Callback<GroupSingleMemberInfo>() {
            @Override
            public void onSuccess(GroupSingleMemberInfo info) {
                if (info!=null){
                    saveGroupMemberToDb(groupId,info);
                }
                // For visitors the member's mid is copied into its id before the staff row is
                // written.
                if (UserType.VISITOR.equals(curUserType) && info != null){
                    info.setId(info.getMid());
                    saveMemberToDb(info);
                }
                if (callback!=null){
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback!=null){
                    callback.onFail(code);
                }
            }
        });
    }

    /**
     * Plain single-member fetch with no local writes. The wrappers decide what to store.
     */
    private void internalGetGroupMemberFromServer(final String groupId, final String memberId, final Callback<GroupSingleMemberInfo> callback) {
        String path = String.format("/groups/%s/members/%s", groupId, memberId);
        taskDispatcher.getHttpClientHelper().get(path, new HttpClientHelper.Callback<GroupSingleMemberInfo>() {
            @Override
            public void onSuccess(GroupSingleMemberInfo groupMemberInfo) {
                if (callback != null) {
                    callback.onSuccess(groupMemberInfo);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        });
    }

    /**
     * 从服务器获取群内昵称
     */
    public void getGroupMemberNickNameFromServer(final String groupId, final String memberId, final SimpleResultCallback<GroupSingleMemberInfo> callback) {
        internalGetGroupMemberFromServer(groupId, memberId, new Callback<GroupSingleMemberInfo>() {
            @Override
            public void onSuccess(GroupSingleMemberInfo groupMemberInfo) {
                // An empty or missing nickname is reported as success with null, even when the
                // server returned the member, and nothing is written locally.
                if (null!=groupMemberInfo && !TextUtils.isEmpty(groupMemberInfo.getNickName())){
                    saveGroupMemberNickName2DB(groupId, memberId, groupMemberInfo.getNickName());
                    if (callback!=null){
                        callback.onSuccess(groupMemberInfo);
                    }
                    // For visitors the staff row is written only after the callback has already
                    // run.
                    if (UserType.VISITOR.equals(curUserType)){
                        groupMemberInfo.setId(groupMemberInfo.getMid());
                        saveMemberToDb(groupMemberInfo);
                    }
                }else{
                    if (callback!=null){
                        callback.onSuccess(null);
                    }
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        });
    }

    public void saveGroupMemberNickName2DB(final String groupId, final String memberId, final String nickName) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "saveGroupMemberNickName2DB db is not init");
            return;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        // Only updates an existing membership row. If the member is not stored for this group,
        // zero rows change and nothing is inserted.
        String query = "UPDATE t_group_member SET galias = ?  where group_id = ? AND staff_id = ? ";
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(query);
        statement.bindString(1, nickName);
        statement.bindString(2, groupId);
        statement.bindString(3, memberId);
        statement.executeUpdateDelete();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    private void saveMemberListToDb(List<GroupMemberInfo> memberInfoList) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "saveMemberListToDb db is not init");
            return;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        // INSERT OR IGNORE means a staff row that already exists keeps its old name, portrait and
        // type. Only new members are added.
        String query = "INSERT OR IGNORE INTO t_staff" +
                "(uid, name, mobile, portrait_url, name_pinyin_initial, name_pinyin_full, user_type) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?)";
        // All members are written in one transaction.
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(query);
        for (GroupMemberInfo memberInfo : memberInfoList) {
            statement.bindString(1, memberInfo.getMemberId());
            statement.bindString(2, memberInfo.getName());
            // A missing mobile is stored as an empty string.
            statement.bindString(3, memberInfo.getMobile() != null ? memberInfo.getMobile() : "");
            statement.bindString(4, memberInfo.getPortraitUrl());
            statement.bindString(5, SearchUtils.initialSearchableString(memberInfo.getName()));
            statement.bindString(6, SearchUtils.fullSearchableString(memberInfo.getName()));
            statement.bindLong(7, memberInfo.getUserType().getValue());
            statement.executeInsert();
        }
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void saveMemberToDb(GroupMemberInfo memberInfo) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "saveMemberToDb db is not init");
            return;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        String query = "INSERT OR IGNORE INTO t_staff" +
                "(uid, name, mobile, portrait_url, name_pinyin_initial, name_pinyin_full, user_type) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?)";
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(query);
        statement.bindString(1, memberInfo.getMemberId());
        statement.bindString(2, memberInfo.getName());
        statement.bindString(3, memberInfo.getMobile() != null ? memberInfo.getMobile() : "");
        statement.bindString(4, memberInfo.getPortraitUrl());
        statement.bindString(5, SearchUtils.initialSearchableString(memberInfo.getName()));
        statement.bindString(6, SearchUtils.fullSearchableString(memberInfo.getName()));
        statement.bindLong(7, memberInfo.getUserType().getValue());
        statement.executeInsert();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void getGroupMemberList(final String groupId, final SimpleResultCallback<List<GroupMemberInfo>> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // With no callback the server fetch is skipped entirely, so nothing is cached
                // either.
                if (callback != null) {
                getGroupMembersFromServer(groupId, callback);
                }
            }
        });
    }

    private void saveGroupMemberListToDb(String groupId, List<GroupMemberInfo> groupMemberInfoList) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "saveGroupMemberListToDb db is not init");
            return;
        }
        if (groupMemberInfoList == null) {
            return;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        // Every stored member of this group is removed before the inserts, so members absent from
        // the new list disappear locally. A null list returns earlier and leaves the old rows in
        // place.
        clearGroupMemberFromDb(groupId);

        String query = "INSERT OR REPLACE INTO t_group_member" +
                "(group_id, staff_id, gorder, galias, create_dt, update_dt, mute_status) " +
                "VALUES(?, ?, ?, ?, ?, ?, ?)";

        SQLiteStatement statement = db.compileStatement(query);
        db.beginTransaction();
        for (GroupMemberInfo memberInfo : groupMemberInfoList) {
            // Bindings are cleared on each pass so that no value from the previous member carries
            // over.
            statement.clearBindings();
            statement.bindString(1, groupId);
            statement.bindString(2, memberInfo.getMemberId());
            statement.bindLong(3, memberInfo.getOrder());
            statement.bindString(4, memberInfo.getNickName());
            statement.bindLong(5, memberInfo.getCreateDt());
            statement.bindLong(6, memberInfo.getUpdateDt());
            statement.bindLong(7, memberInfo.getMemberMuteStatus().getValue());
            statement.executeInsert();
        }
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void saveGroupMemberToDb(String groupId, GroupSingleMemberInfo memberInfo) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "saveGroupMemberToDb db is not init");
            return;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        String query = "INSERT OR REPLACE INTO t_group_member" +
                "(group_id, staff_id, gorder, galias, create_dt, update_dt, mute_status) " +
                "VALUES(?, ?, ?, ?, ?, ?, ?)";

        SQLiteStatement statement = db.compileStatement(query);
        db.beginTransaction();
        statement.clearBindings();
        statement.bindString(1, groupId);
        statement.bindString(2, memberInfo.getMid());
        statement.bindLong(3, memberInfo.getOrder());
        statement.bindString(4, memberInfo.getNickName());
        statement.bindLong(5, memberInfo.getCreateDt());
        statement.bindLong(6, memberInfo.getUpdateDt());
        statement.bindLong(7, memberInfo.getMemberMuteStatus().getValue());
        statement.executeInsert();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Reads the stored members of a group without blocking the main thread.
     */
    public void getGroupMembersFromDb(final String groupId, final SimpleResultCallback<List<GroupMemberInfo>> simpleResultCallback) {
        // From the main thread the query runs on a worker thread and the callback fires there.
        // From any other thread the query and the callback run synchronously on the caller's
        // thread.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            ThreadManager.getInstance().runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    List<GroupMemberInfo> memberInfoList = getGroupMembersFromDb(groupId);
                    if (simpleResultCallback != null) {
                        simpleResultCallback.onSuccess(memberInfoList);
                    }
                }
            });
        } else {
            List<GroupMemberInfo> memberInfoList = getGroupMembersFromDb(groupId);
            if (simpleResultCallback != null) {
                simpleResultCallback.onSuccess(memberInfoList);
            }
        }
    }

    public List<GroupMemberInfo> getGroupMembersFromDb(String groupId) {
        // Returns null, not an empty list, both when the database is not ready and when the group
        // has no stored members.
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e("WMMZITASK", "getGroupMembersFromDb db is not init");
            return null;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        // The LEFT JOINs keep members that have no staff or department row, and their name,
        // portrait and department fields read as null. Newest create_dt comes first. Rows with the
        // same create_dt come in insertion order.
        String query = "SELECT staff_id,\n" +
                "       gorder,\n" +
                "       galias,\n" +
                "       mute_status,\n" +
                "       t_staff.portrait_url AS portrait_url,\n" +
                "       t_staff.name AS name,\n" +
                "       t_staff.alias AS salias,\n" +
                "       t_depart.depart_path,\n" +
                "       t_depart.name as dname,\n" +
                "       t_staff.executive_level as executive_level\n" +
                "FROM t_group_member\n" +
                "LEFT JOIN t_staff ON t_staff.uid = t_group_member.staff_id\n" +
                "LEFT JOIN t_depart ON t_staff.depart_id = t_depart.uid\n" +
                "WHERE t_group_member.group_id = ?\n" +
                "ORDER BY t_group_member.create_dt DESC, t_group_member._id ASC";
        Cursor cursor = db.rawQuery(query, new String[]{groupId});
        List<GroupMemberInfo> result = null;
        if (cursor.moveToFirst()) {
            result = new ArrayList<>();
            do {
                GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
                groupMemberInfo.setId(cursor.getString(cursor.getColumnIndex("staff_id")));
                groupMemberInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
                groupMemberInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                // A non-empty staff alias that differs from the object's current alias is pushed
                // to the IMKit group user cache.
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("salias")))
                        && !cursor.getString(cursor.getColumnIndex("salias")).equals(groupMemberInfo.getAlias())) {
                    GroupUserInfo info =new GroupUserInfo(groupId,cursor.getString(cursor.getColumnIndex("staff_id")),cursor.getString(cursor.getColumnIndex("salias")));
                    IMTask.IMKitApi.refreshGroupUserInfoCache(info);
                }
                groupMemberInfo.setAlias(cursor.getString(cursor.getColumnIndex("salias")));
                groupMemberInfo.setNickName(cursor.getString(cursor.getColumnIndex("galias")));
                // The group nickname is pushed to the cache only when the staff alias is empty, so
                // a staff alias takes precedence over the nickname.
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("galias"))) && TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("salias")))){
                    GroupUserInfo info =new GroupUserInfo(groupId,cursor.getString(cursor.getColumnIndex("staff_id")),cursor.getString(cursor.getColumnIndex("galias")));
                    IMTask.IMKitApi.refreshGroupUserInfoCache(info);
                }
                groupMemberInfo.setGroupMemberStatus(GroupMemberMuteStatus.valueOf(cursor.getInt(cursor.getColumnIndex("mute_status"))));
                groupMemberInfo.setOrder(cursor.getInt(cursor.getColumnIndex("gorder")));
                groupMemberInfo.setDepartPath(cursor.getString(cursor.getColumnIndex("depart_path")));
                groupMemberInfo.setDepartName(cursor.getString(cursor.getColumnIndex("dname")));
                // Only an executive_level of exactly 1 counts as executive.
                groupMemberInfo.setExecutive(cursor.getInt(cursor.getColumnIndex("executive_level")) == 1);
                result.add(groupMemberInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    public GroupMemberInfo getGroupMemberFromDb(String groupId, String staffId) {
        // Never returns null. With no database or no matching row the caller gets an empty object
        // with no fields set.
        GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e("WMMZITASK", "getGroupMemberFromDb db is not init");
            return groupMemberInfo;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        // This query has no executive_level column, so the object returned here never gets the
        // executive flag set.
        String query = "SELECT staff_id,\n" +
                "       gorder,\n" +
                "       galias,\n" +
                "       mute_status,\n" +
                "       t_staff.portrait_url AS portrait_url,\n" +
                "       t_staff.name AS name,\n" +
                "       t_staff.alias AS salias,\n" +
                "       t_depart.depart_path,\n" +
                "       t_depart.name as dname\n" +
                "FROM t_group_member\n" +
                "LEFT JOIN t_staff ON t_staff.uid = t_group_member.staff_id\n" +
                "LEFT JOIN t_depart ON t_staff.depart_id = t_depart.uid\n" +
                "WHERE t_group_member.group_id = ? AND t_group_member.staff_id = ?\n" +
                "ORDER BY t_group_member.create_dt DESC, t_group_member._id ASC";
        Cursor cursor = db.rawQuery(query, new String[]{groupId, staffId});
        // Only the first matching row is read.
        if (cursor.moveToFirst()) {
            groupMemberInfo.setId(cursor.getString(cursor.getColumnIndex("staff_id")));
            groupMemberInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            groupMemberInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            groupMemberInfo.setAlias(cursor.getString(cursor.getColumnIndex("salias")));
            groupMemberInfo.setNickName(cursor.getString(cursor.getColumnIndex("galias")));
            groupMemberInfo.setGroupMemberStatus(GroupMemberMuteStatus.valueOf(cursor.getInt(cursor.getColumnIndex("mute_status"))));
            groupMemberInfo.setOrder(cursor.getInt(cursor.getColumnIndex("gorder")));
            groupMemberInfo.setDepartPath(cursor.getString(cursor.getColumnIndex("depart_path")));
            groupMemberInfo.setDepartName(cursor.getString(cursor.getColumnIndex("dname")));
        }
        cursor.close();
        return groupMemberInfo;
    }

    public void isFavGroup(final String groupId, final SimpleResultCallback<Boolean> callback) {
        // Passing null sends no version parameter, so each check fetches the favourite list
        // without one.
        getFavGroupsFromServer(null, new SimpleResultCallback<List<FavGroupInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<FavGroupInfo> result) {
                boolean isFav = false;
                // A null list counts as not favourite.
                if (result != null) {
                    for (FavGroupInfo favGroupInfo : result) {
                        if (favGroupInfo.getId().equals(groupId)) {
                            isFav = true;
                            break;
                        }
                    }
                }
                if (callback != null) {
                    callback.onSuccessOnUiThread(isFav);
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFailOnUiThread(rceErrorCode);
                }
            }
        });
    }

    public void getFavGroupList(final SimpleResultCallback<List<FavGroupInfo>> callback) {
        // Reads only the local table and does not contact the server.
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<FavGroupInfo> favGroupInfoList = getFavGroupListFromDb();
                if (callback != null) {
                    callback.onSuccess(favGroupInfoList);
                }
            }
        });
    }

    public void getFavGroupsFromServer(Long version, final Callback<List<FavGroupInfo>> callback) {
        // With no database helper this returns without calling the callback at all, so isFavGroup
        // then never answers either.
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "getFavGroupsFromServer db is not init");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // When given, the version is sent as a query parameter.
        if (version != null) {
            params.put("version", version + "");
        }
        taskDispatcher.getHttpClientHelper().get("/favgroups", params, new HttpClientHelper.Callback<InternalFavGroupListInfo>() {
            @Override
            public void onSuccess(InternalFavGroupListInfo internalFavGroupListInfo) {
                if (internalFavGroupListInfo != null) {
                    // The list and its version are stored only when the server sent data. A null
                    // body reaches the callback as null without touching the database.
                    if (internalFavGroupListInfo.getData() != null) {
                        saveFavGroupToDb(internalFavGroupListInfo.getData());
                        VersionHelper.setVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.FAV_GROUP, internalFavGroupListInfo.getVersion());
                    }
                    if (callback != null) {
                        callback.onSuccess(internalFavGroupListInfo.getData());
                    }
                }  else {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        });
    }
}
