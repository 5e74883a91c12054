package cn.rongcloud.rce.lib;
import android.database.Cursor;
import android.text.TextUtils;
import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;
import cn.rongcloud.rce.lib.db.adapter.SQLiteStatement;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.FavGroupInfo;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupNoticeInfo;
import cn.rongcloud.rce.lib.model.SearchGroupInfo;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.model.response.SearchGroupKeywordRepo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.utils.SearchUtils;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class GroupTask extends ITask {
    private List<FavGroupInfo> getFavGroupListFromDb() {
        List<FavGroupInfo> infoList = new ArrayList<>();
        // Without a database helper the method logs and returns an empty list rather than failing.
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e("WMMZITASK", "getFavGroupListFromDb db is not init");
            return infoList;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        // The LEFT JOIN keeps favorites that have no t_group row; their group fields come back
        // null. Results list higher type values first, then the most recently created favorites.
        String sql = "SELECT t_fav_group.group_id,\n" +
                "       t_group.portrait_url,\n" +
                "       t_group.name,\n" +
                "       t_group.member_count,\n" +
                "       t_group.type,\n" +
                "       t_group.version\n" +
                "FROM t_fav_group\n" +
                "LEFT JOIN t_group ON t_group.uid = t_fav_group.group_id\n" +
                "GROUP BY t_group.uid\n" +
                "ORDER BY type DESC,create_dt DESC";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        while (cursor.moveToNext()) {
            FavGroupInfo info = new FavGroupInfo();
            info.setId(cursor.getString(cursor.getColumnIndex("group_id")));
            info.setPortraitUrl(cursor.getString(
                    cursor.getColumnIndex("portrait_url")));
            info.setName(cursor.getString(cursor.getColumnIndex("name")));
            info.setCount(cursor.getInt(cursor.getColumnIndex("member_count")));
            // The type column is converted through GroupType.valueOf(int), so a stored number must
            // map to a GroupType value.
            info.setType(GroupInfo.GroupType.valueOf(cursor.getInt(cursor.getColumnIndex("type"))));
            info.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            infoList.add(info);
        }
        cursor.close();
        return infoList;
    }

    private void saveFavGroupToDb(List<FavGroupInfo> favGroupInfoList) {
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e("WMMZITASK", "saveFavGroupToDb db is not init");
            return ;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        // REPLACE lets a resaved group overwrite its stored timestamps instead of failing on a
        // conflicting row.
        String sql = "INSERT OR REPLACE INTO t_fav_group(group_id, create_dt, update_dt) VALUES(?,?,?)";
        SQLiteStatement statement = db.compileStatement(sql);
        // All rows are committed together in one transaction instead of one commit per insert.
        db.beginTransaction();
        for (FavGroupInfo info : favGroupInfoList) {
            statement.clearBindings();
            statement.bindString(1, info.getId());
            statement.bindLong(2, info.getCreateDt());
            statement.bindLong(3, info.getUpdateDt());
            statement.executeInsert();
        }
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void addFavGroupToDb(List<String> groupIds) {
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e("WMMZITASK", "addFavGroupToDb db is not init");
            return ;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        // Only group_id is written. create_dt and update_dt keep whatever the table gives them,
        // which affects the create_dt ordering in getFavGroupListFromDb.
        String sql = "INSERT OR REPLACE INTO t_fav_group(group_id) VALUES(?)";
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        for (String id : groupIds) {
            statement.clearBindings();
            statement.bindString(1, id);
            statement.executeInsert();
        }
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void removeFavGroupFromDb(String favGroupId) {
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e("WMMZITASK", "removeFavGroupFromDb db is not init");
            return ;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        String sql = "DELETE FROM t_fav_group where group_id = ?";
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindString(1, favGroupId);
        statement.executeUpdateDelete();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // 添加收藏群列表
    public void addFavGroup(final List<String> groupIds, final BooleanResultCallback callback) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("ids", groupIds);
        taskDispatcher.getHttpClientHelper().post("/favgroups", payload, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                // The local insert happens before the callback, so reads made inside onSuccess
                // already see the new favorites.
                addFavGroupToDb(groupIds);
                if (null != callback) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (null != callback) {
                    callback.onFail(code);
                }
            }
        });
    }

    // 删除收藏群
    public void deleteFavGroup(final String favGroupId, final BooleanResultCallback callback) {
        String path = "/favgroups/" + favGroupId;
        taskDispatcher.getHttpClientHelper().delete(path, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                // The callback fires before the local row is deleted, so reading t_fav_group
                // inside onSuccess may still find this group.
                if (null != callback) {
                    callback.onSuccess(true);
                }
                removeFavGroupFromDb(favGroupId);
            }

            @Override
            public void onFail(RceErrorCode code) {
                // The server reports the group as gone, so the local favorite is removed as well.
                // The caller still receives the failure.
                if (code.getValue() == RceErrorCode.GROUP_HAS_DELETED.getValue()) {
                    removeFavGroupFromDb(favGroupId);
                }
                if (null != callback) {
                    callback.onFail(code);
                }
            }
        });
    }

    private void updateGroupNoticeToDb(String gid, GroupNoticeInfo groupNoticeInfo) {
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e("WMMZITASK", "updateGroupNoticeToDb db is not init");
            return ;
        }
        // A null notice becomes the JSON text "null", which getGroupNoticeFromDb parses back to
        // null. That is how clearing works.
        String jsonInfo = new Gson().toJson(groupNoticeInfo);
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        String sql = "UPDATE t_group SET notice = ? " +
                " where uid = ? ";
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindString(1, jsonInfo);
        statement.bindString(2, gid);
        statement.executeUpdateDelete();
        statement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public GroupNoticeInfo getGroupNoticeFromDb(String groupId) {
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e("WMMZITASK", "getGroupNoticeFromDb db is not init");
            return null;
        }
        String jsonInfo = null;
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        String sql = "SELECT notice FROM t_group where uid = ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{groupId});
        // If several rows match, the last one wins. If none match, jsonInfo stays null and the
        // parse returns null.
        while (cursor.moveToNext()) {
            jsonInfo = cursor.getString(cursor.getColumnIndex("notice"));
        }
        cursor.close();
        Gson gson = new Gson();
        GroupNoticeInfo noticeInfo = gson.fromJson(jsonInfo, GroupNoticeInfo.class);
        return noticeInfo;
    }

    public void getGroupNotice(final String gid,
                               final SimpleResultCallback<GroupNoticeInfo> callback) {
        String path = String.format("/groups/%s/notice", gid);
        taskDispatcher.getHttpClientHelper().get(path, new HttpClientHelper.Callback<GroupNoticeInfo>() {
            @Override
            public void onSuccess(GroupNoticeInfo result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
                // The notice is handed to the caller before it is cached, so a cache read inside
                // onSuccess may still return the old notice.
                updateGroupNoticeToDb(gid, result);
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (null != callback) {
                    callback.onFail(code);
                }
            }
        });
    }

    public void publishGroupNotice(String gid, String title, String content, final BooleanResultCallback callback) {
        String path = String.format("/groups/%s/notice/publish", gid);
        Map<String, Object> payload = new HashMap<>();
        payload.put("title", title);
        payload.put("content", content);
        taskDispatcher.getHttpClientHelper().post(path, payload, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (null != callback) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (null != callback) {
                    callback.onFail(code);
                }
            }
        });
    }

    public void clearGroupNotice(final String gid, final BooleanResultCallback callback) {
        String path = String.format("/groups/%s/notice/delete", gid);
        taskDispatcher.getHttpClientHelper().post(path,
                new HttpClientHelper.Callback<GsonBaseInfo>() {
                    @Override
                    public void onSuccess(GsonBaseInfo result) {
                        clearGroupNoticeToDB(gid);
                        if (null != callback) {
                            callback.onSuccess(true);
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode code) {
                        if (null != callback) {
                            callback.onFail(code);
                        }
                    }
                });
    }

    private void clearGroupNoticeToDB(String gid) {
        // set group notice to null
        updateGroupNoticeToDb(gid, null);
    }

    public void transferGroupManager(String gid, String newManagerId,
                                     final BooleanResultCallback callback) {
        String path = String.format("/groups/%s/transfer_manager", gid);
        Map<String, Object> payload = new HashMap<>();
        payload.put("id", newManagerId);
        taskDispatcher.getHttpClientHelper().put(path, payload, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (null != callback) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (null != callback) {
                    callback.onFail(code);
                }
            }
        });
    }

    public void searchGroupFromServer(final String keyword,
                                      final SimpleResultCallback<List<SearchGroupInfo>> callback) {
        String path = "/groups/search";
        Map<String, Object> payload = new HashMap<>();
        List<String> keywordList = new ArrayList<>();
        keywordList.add(keyword);
        payload.put("keywords", keywordList);
        // The organisation filter is sent only when the current staff record and its company id
        // are both known. Otherwise the search is not restricted to an organisation.
        if (null != CacheTask.getInstance().getMyStaffInfo() &&
                null != CacheTask.getInstance().getMyStaffInfo().getCompanyId()) {
            List<String> nsUids = new ArrayList<>();
            nsUids.add(CacheTask.getInstance().getMyStaffInfo().getCompanyId());
            payload.put("orgUids", nsUids);
        }
        taskDispatcher.getHttpClientHelper().post(path, payload, new HttpClientHelper.Callback<List<SearchGroupKeywordRepo>>() {
            @Override
            public void onSuccess(final List<SearchGroupKeywordRepo> searchMemberKeywordRepos) {
                // With no callback, the results are dropped and no per-group lookups are made.
                if (null != callback) {
                    convertSearchGroupInfoFromSearchKeywordRepo(searchMemberKeywordRepos, callback);
                }
            }

            @Override
            public void onFail(RceErrorCode code) {
                if (null != callback) {
                    callback.onFail(code);
                }
            }
        });
    }

    private void convertSearchGroupInfoFromSearchKeywordRepo(final List<SearchGroupKeywordRepo> searchGroupKeywordRepos,
                                                             final SimpleResultCallback<List<SearchGroupInfo>> callback) {
        final List<SearchGroupInfo> infoList = new ArrayList<>();
        // The latch is sized before the empty check, so an empty reply never waits on a count of
        // zero; it reports an empty list at once.
        final CountDownLatch searchGroupCountDownLatch = new CountDownLatch(searchGroupKeywordRepos.size());
        if (searchGroupKeywordRepos.isEmpty()) {
            callback.onSuccess(infoList);
            return;
        }
        for (final SearchGroupKeywordRepo it : searchGroupKeywordRepos) {
            final SearchGroupInfo info = new SearchGroupInfo();
            info.setId(it.getId());
            info.setGroupName(it.getName());
            info.setGroupPortraitUrl(it.getPortraitUrl());
            SearchUtils.Range range = SearchUtils.rangeOfKeyword(it.getName(),
                    it.getKeyword());
            if (null != range) {
                info.setGroupNameMatchStart(range.getStart());
                // The stored end is one past the range end. A match covering characters 2 to 3 is
                // stored as start 2, end 4.
                info.setGroupNameMatchEnd(range.getEnd() + 1);
            }
            // the result is delivered once every group lookup has finished
            getGroupInfo(it.getId(), new Callback<GroupInfo>() {
                @Override
                public void onSuccess(GroupInfo groupInfo) {
                    // Lookups may complete on different threads, so adding to the shared list and
                    // counting down happen under one lock. Only the call that brings the count to
                    // zero delivers the result, and it does so exactly once.
                    synchronized (searchGroupCountDownLatch) {
                        // Stores the enum ordinal, so reordering GroupType's constants changes the
                        // numbers written here.
                        info.setType(groupInfo.getType().ordinal());
                        List<GroupMemberInfo> groupMemberInfoList = groupInfo.getMembers();
                        // A group with a null member list is reported with 0 members.
                        info.setMemberCnt(null == groupMemberInfoList ? 0 : groupMemberInfoList.size());
                        // Entries are appended in the order lookups finish, not in the server's
                        // order.
                        infoList.add(info);
                        searchGroupCountDownLatch.countDown();
                        if (searchGroupCountDownLatch.getCount() == 0) {
                            callback.onSuccess(infoList);
                        }
                    }
                }

                // A failed lookup still counts down, so the search still succeeds, just without
                // that group. With every lookup failing, an empty list is delivered.
                @Override
                public void onFail(RceErrorCode code) {
                    synchronized (searchGroupCountDownLatch) {
                        searchGroupCountDownLatch.countDown();
                        if (searchGroupCountDownLatch.getCount() == 0) {
                            callback.onSuccess(infoList);
                        }
                    }
                }
            });
        }
    }

    public void searchGroupFromDb(final String keyword, final SimpleResultCallback<List<SearchGroupInfo>> callback) {
        searchGroupFromDb(keyword, false, callback);
    }

    public void searchGroupFromDb(final String keyword, final boolean onlySearchFavGroup,
                                  final SimpleResultCallback<List<SearchGroupInfo>> callback) {
        searchGroupFromDb(keyword, null, onlySearchFavGroup, callback);
    }

    public void searchGroupFromDb(final String keyword, final List<String> groupIds, final boolean onlySearchFavGroup,
                                  final SimpleResultCallback<List<SearchGroupInfo>> callback) {
        // The query runs on the work handler thread, and the callback is invoked there. With a
        // null callback the query is not run at all.
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    List<SearchGroupInfo> result = searchGroupFromDb(keyword, groupIds, onlySearchFavGroup);
                    callback.onSuccess(result);
                }
            }
        });
    }

    private List<SearchGroupInfo> searchGroupFromDb(String keyword,
                                                    List<String> groupIds,
                                                    boolean onlySearchFavGroup) {
        // Only the group-name search is used here. Matches on member names do not contribute.
        List<SearchGroupInfo> searchGroupInfoList = searchGroupByGroupNameFromDb(keyword, groupIds, onlySearchFavGroup);
        return searchGroupInfoList;
    }

    private List<SearchGroupInfo> searchGroupByGroupMemberNameFromDb(String keyword,
                                                                     List<String> groupIds,
                                                                     boolean onlySearchFavGroup) {
        List<SearchGroupInfo> groupInfoList = new ArrayList<>();
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e("WMMZITASK", "searchGroupByGroupMemberNameFromDb db is not init");
            return groupInfoList;
        }
        if (TextUtils.isEmpty(keyword)) {
            return groupInfoList;
        }
        String keyword_ = DbHelper.sqliteEscape(keyword);
        // The search is skipped when escaping leaves nothing to match.
        if (TextUtils.isEmpty(keyword_)) {
            return groupInfoList;
        }

        String sql = "SELECT t_group.uid,\n" +
                "       t_group.portrait_url, \n" +
                "       t_group.name,\n" +
                "       t_group.type,\n" +
                "       t_group.member_count,\n" +
                "       t_staff.name,\n" +
                "       t_staff.alias,\n" +
                "       t_staff.uid, \n" +
                "       REPLACE(t_group.pinyin_full,'|','') as full, \n" +
                "       t_staff.mobile, \n" +
                "       t_staff.email \n" +
                "FROM t_group\n" +
                "LEFT JOIN t_group_member ON t_group.uid = t_group_member.group_id\n" +
                "LEFT JOIN t_staff ON t_group_member.staff_id = t_staff.uid\n" +
                "WHERE (\n" +
                "  t_group_member.staff_id IN \n" +
                "    (SELECT t_staff.uid\n" +
                "     FROM t_staff\n" +
                "     WHERE t_staff.name LIKE '%?%' ESCAPE '/'\n" +
                "       OR t_staff.name_pinyin_initial LIKE '%?%' ESCAPE '/'\n" +
                "       OR t_staff.name_pinyin_full LIKE '%$?%' ESCAPE '/'\n" +
                "       OR t_staff.alias LIKE '%?%' ESCAPE '/'\n" +
                "       OR t_staff.alias_pinyin_initial LIKE '%?%' ESCAPE '/'\n" +
                "       OR t_staff.alias_pinyin_full LIKE '%$?%' ESCAPE '/'" +
                "       )\n" +
                "   )\n";

        // These filters are appended after the closing WHERE parenthesis so they AND with the
        // member match. The ORDER BY has to be added after them.
        if (onlySearchFavGroup) {
            sql += " AND t_group.uid IN (SELECT t_fav_group.group_id FROM t_fav_group) ";
        }
        // 只在群组内搜索
        if (null != groupIds && groupIds.size()> 0) {
            String groupIdsStr = " AND t_group.uid IN ( ";
            for (int i = 0; i < groupIds.size(); ++i) {
                // Ids are embedded as SQL string literals, so each single quote is doubled to keep
                // the literal closed.
                String it = groupIds.get(i).replace("'", "''");
                if (i !=groupIds.size() - 1) {
                    groupIdsStr += "'" + it + "',";
                } else {
                    groupIdsStr += "'" + it + "'";
                }
            }
            groupIdsStr += " ) ";
            sql = sql + groupIdsStr;
        }

        sql += " ORDER BY full asc, t_group.uid asc";
        // every "?" in the LIKE patterns is filled with the escaped keyword
        sql = sql.replace("?", keyword_);
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        SearchGroupInfo groupInfo = null;
        // No bind arguments are passed, because no "?" survives the textual replacement.
        Cursor cursor = db.rawQuery(sql, null);

        // rows are grouped by group uid; further matching members are appended to the current group
        Set<String> uidSet = new HashSet<>();
        while (cursor.moveToNext()) {
            // Columns are read by position because both t_group and t_staff contribute a column
            // called name. Index 5 is the staff name, 6 the alias.
            String uid =  cursor.getString(0);
            SearchStaffInfo searchStaffInfo = new SearchStaffInfo();
            String name = cursor.getString(5);
            searchStaffInfo.setName(name);
            SearchUtils.Range range = SearchUtils.rangeOfKeyword(name, keyword);
            if (null != range) {
                searchStaffInfo.setNameMatchStart(range.getStart());
                searchStaffInfo.setNameMatchEnd(range.getEnd() + 1);
            }
            String alias = cursor.getString( 6);
            searchStaffInfo.setAlias(alias);
            range = SearchUtils.rangeOfKeyword(alias, keyword);
            if (null != range) {
                searchStaffInfo.setAliasMatchStart(range.getStart());
                searchStaffInfo.setAliasMatchEnd(range.getEnd() + 1);
            }

            // A name or alias start still at -1 after the lookup is stored as -2 on member
            // entries.
            if (-1 == searchStaffInfo.getNameMatchStart()) {
                searchStaffInfo.setNameMatchStart(-2);
            }
            if (-1 == searchStaffInfo.getAliasMatchStart()) {
                searchStaffInfo.setAliasMatchStart(-2);
            }

            if (uidSet.contains(uid)) {
                groupInfo.getMatchMemberList().add(searchStaffInfo);
            } else {
                groupInfo = new SearchGroupInfo();
                groupInfo.setId(cursor.getString(0));
                groupInfo.setGroupPortraitUrl(cursor.getString(1));
                groupInfo.setGroupName(cursor.getString(2));
                range = SearchUtils.rangeOfKeyword(cursor.getString(2), keyword);
                if (null != range) {
                    groupInfo.setGroupNameMatchStart(range.getStart());
                    groupInfo.setGroupNameMatchEnd(range.getEnd() + 1);
                }

                groupInfo.setType(cursor.getInt(3));
                groupInfo.setMemberCnt(cursor.getInt(4));
                uidSet.add(uid);
                groupInfoList.add(groupInfo);
                List<SearchStaffInfo> searchStaffInfoList = new ArrayList<>();
                searchStaffInfoList.add(searchStaffInfo);
                groupInfo.setMatchMemberList(searchStaffInfoList);
            }
        }
        cursor.close();

        return groupInfoList;
    }
}
