package cn.rongcloud.rce.lib;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupJoinApprovalInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupMemberMuteInfo;
import cn.rongcloud.rce.lib.model.SearchGroupInfo;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.model.internal.InternalGroupUnreadCountInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.utils.PortraitUtils;
import cn.rongcloud.rce.lib.utils.SearchUtils;
import io.rong.imkit.RongIM;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupTask extends ITask {

    private List<GroupActionObserver> observerList;

    /**
     * 群禁言状态
     */
    public enum GroupMuteStatus {
        /**
         * 关闭禁言
         */
        MUTE_OFF(0),
        /**
         * 开启禁言
         */
        MUTE_ON(1);

        private int mValue;

        GroupMuteStatus(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * This int overload sits beside Enum.valueOf(String). Any value other than 0 or 1 falls
         * back to MUTE_OFF.
         */
        public static GroupMuteStatus valueOf(int value) {
            for (GroupMuteStatus status : values()) {
                if (value == status.getValue()) {
                    return status;
                }
            }
            return MUTE_OFF;
        }
    }

    /**
     * 入群验证
     */
    public enum GroupJoinVerify {
        /**
         * 关闭入群验证
         */
        VERIFY_OFF(0),
        /**
         * 开启入群验证
         */
        VERIFY_ON(1);

        private int mValue;

        GroupJoinVerify(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Any value other than 0 or 1 falls back to VERIFY_OFF.
         */
        public static GroupJoinVerify valueOf(int value) {
            for (GroupJoinVerify param : values()) {
                if (value == param.getValue()) {
                    return param;
                }
            }
            return VERIFY_OFF;
        }
    }

    /**
     * 处理群验证权限
     */
    public enum GroupApproveOperation {
        /**
         * 同意入群
         */
        PASS(1),

        /**
         * 拒绝入群
         */
        REMOVE(5);

        private int mValue;

        GroupApproveOperation(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Any value other than 1 or 5 falls back to PASS.
         */
        public static GroupApproveOperation valueOf(int operation) {
            for (GroupApproveOperation type : values()) {
                if (operation == type.getValue()) {
                    return type;
                }
            }

            return PASS;
        }
    }

    private List<SearchGroupInfo> searchGroupByGroupNameFromDb(String keyword, List<String> unNeedSearchGroupIds, boolean isFavGroup) {
        List<SearchGroupInfo> list = new ArrayList<>();
        // Callers always get a list, never null. It is empty when the database is not ready or the
        // keyword is empty.
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "searchGroupByGroupNameFromDb db is not init");
            return list;
        }
        if (TextUtils.isEmpty(keyword)) {
            return  list;
        }
        String escapedKeyword = DbHelper.sqliteEscape(keyword);
        // The escaped keyword can be empty, so this check is repeated after escaping.
        if (TextUtils.isEmpty(escapedKeyword)) {
            return  list;
        }

        final String sqlOrigin = "SELECT t_group.uid,\n" +
                "       t_group.portrait_url, \n" +
                "       t_group.name,\n" +
                "       t_group.type,\n" +
                "       t_group.member_count, \n" +
                "       REPLACE(t_group.pinyin_full,'|','') as full \n" +
                "FROM t_group\n" +
                "WHERE ( t_group.name LIKE '%?%' ESCAPE '/'\n" +
                "  OR t_group.pinyin_initial LIKE '%?%' ESCAPE '/'\n" +
                "  OR t_group.pinyin_full LIKE '%$?%' ESCAPE '/'\n" +
                "   )\n";

        String sql = sqlOrigin;

        // Restricts results to group ids listed in t_fav_group.
        if (isFavGroup) {
            sql += " AND t_group.uid IN (SELECT t_fav_group.group_id FROM t_fav_group) ";
        }

        // A null or empty list adds no id clause at all.
        if (unNeedSearchGroupIds != null && unNeedSearchGroupIds.size() > 0) {
            String unNeedSearchArrayStr = " AND t_group.uid IN ( ";
            // Commas are placed between items only, with none after the last. For example, ids a
            // and b give " AND t_group.uid IN ( 'a','b' ) ".
            for (int i = 0; i < unNeedSearchGroupIds.size(); i++) {
                // quotes are doubled so an id cannot break out of the SQL literal
                String userId = String.valueOf(unNeedSearchGroupIds.get(i)).replace("'", "''");
                if (i != unNeedSearchGroupIds.size() - 1) {
                    unNeedSearchArrayStr = unNeedSearchArrayStr + "'" + userId + "',";
                    continue;
                }
                unNeedSearchArrayStr = unNeedSearchArrayStr + "'" + userId + "'" ;
            }
            unNeedSearchArrayStr += " ) ";

            sql = sql + unNeedSearchArrayStr;
        }

        // GROUP BY uid returns each group once. Sorting is by full pinyin with '|' removed, then
        // by uid so groups with equal pinyin keep a fixed order.
        sql = sql + " GROUP BY t_group.uid " + "ORDER BY full asc, t_group.uid asc";

        // Substitution is textual, not parameter binding. Every '?' in the finished string becomes
        // the escaped keyword, which is why rawQuery gets null selection arguments. The keyword
        // must stay escaped by DbHelper.sqliteEscape to match the ESCAPE '/' clauses.
        sql = sql.replace("?", escapedKeyword);

        Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(sql , null);

        while (cursor.moveToNext()) {
            SearchGroupInfo searchGroupInfo = new SearchGroupInfo();
            searchGroupInfo.setId(cursor.getString(0));
            searchGroupInfo.setGroupPortraitUrl(cursor.getString(1));
            searchGroupInfo.setGroupName(cursor.getString(2));
            // When range is null, the match bounds are left unset.
            SearchUtils.Range range = SearchUtils.rangeOfKeyword(cursor.getString(2), keyword);
            if (range != null) {
                searchGroupInfo.setGroupNameMatchStart(range.getStart());
                // The stored end is one past range.getEnd(). For example, getStart 2 and getEnd 4
                // give match bounds 2 and 5.
                searchGroupInfo.setGroupNameMatchEnd(range.getEnd() + 1);
            }
            searchGroupInfo.setType(cursor.getInt(3));
            searchGroupInfo.setMemberCnt(cursor.getInt(4));
            list.add(searchGroupInfo);

            // Each result gets an empty, non-null member list.
            List<GroupMemberInfo> memberList = new ArrayList<>();
            searchGroupInfo.setMatchMemberList(memberList);
        }
        cursor.close();
        return  list;
    }

    public void isMemberInGroup(final String groupId, final String userId, final BooleanResultCallback callback) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "isMemberInGroup db is not init");
            return;
        }
        // An empty userId answers false at once on the caller's thread. A null database returns
        // without ever calling the callback.
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onSuccess(false);
            }
            return;
        }
        // The query and the callback both run on the work handler's thread.
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {

                Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase()
                        .rawQuery("select * from t_group_member where group_id = ? and staff_id = ?",
                                new String[]{groupId, userId});

                boolean exist = cursor.moveToFirst();
                cursor.close();
                if (callback != null) {
                    callback.onSuccess(exist);
                }
            }
        });
    }

    public void membersCountInGroup(final String groupId, final List<String> idList, final SimpleResultCallback<Integer> callback) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "membersCountInGroup db is not init");
            return;
        }

        // An empty list reports 0 at once on the caller's thread without touching the database. A
        // null idList throws here.
        if (idList.size() == 0) {
            if (callback != null) {
                callback.onSuccess(idList.size());
            }
            return;
        }

        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                int totalCount = 0;
                String ids = "(";
                int index = 0;
                do {
                    // quotes are doubled so an id cannot break out of the SQL literal
                    String item = String.valueOf(idList.get(index)).replace("'", "''");
                    ids = ids + "'" + item + "'";
                    index++;
                    if (index < idList.size()) {
                        ids = ids + ",";
                    }
                } while (index < idList.size());

                ids = ids + ")";

                // The count is the number of matching rows, so an id listed twice in idList is
                // counted once.
                String sql = "select * from t_group_member where group_id = ? and staff_id in " + ids;

                Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase()
                        .rawQuery(sql,
                                new String[]{groupId});
                if (cursor != null) {
                    totalCount = cursor.getCount();
                }

                cursor.close();
                if (callback != null) {
                    callback.onSuccess(totalCount);
                }
            }
        });
    }

    /**
     * Upper bound on the members drawn into an assembled group portrait.
     */
    public static final int MAX_GROUP_PORTRAIT_COUNT = 9;

    public void generateAndRefreshGroupPortrait(final GroupInfo groupInfo, final SimpleResultCallback<Uri> callback) {
        RceLog.i("WMMZITASK", "generateAndRefreshGroupPortrait :" + groupInfo.getId());
        // With no members there is nothing to assemble, so this fails with GROUP_MEMBER_NOT_FOUND.
        if (groupInfo.getMembers() == null || groupInfo.getMembers().size() == 0) {
            if (callback != null) {
                callback.onFail(RceErrorCode.GROUP_MEMBER_NOT_FOUND);
            }
            RceLog.e("WMMZITASK", "group member empty : " + groupInfo.getId());
            return;
        }
        List<UserInfo> userInfoList = new ArrayList<>();

        int count = 0;
        // Reverses the caller's member list in place, so the GroupInfo's own order changes. The
        // collage takes the last nine members of the original order, and a second call flips the
        // list back.
        Collections.reverse(groupInfo.getMembers());
        for(GroupMemberInfo member : groupInfo.getMembers()) {
            UserInfo userInfo = new UserInfo(member.getMemberId(), member.getName(), TextUtils.isEmpty(member.getPortraitUrl()) ? null: Uri.parse(member.getPortraitUrl()));
            userInfoList.add(userInfo);
            count ++;
            // Stops once MAX_GROUP_PORTRAIT_COUNT users are collected. Groups with fewer members
            // use all of them.
            if (count >= MAX_GROUP_PORTRAIT_COUNT) {
                break;
            }
        }

        // The portrait size is 75 dp converted to pixels for this device.
        int dp = PortraitUtils.dip2px(context, 75);

        PortraitUtils.getInstance().assembleAvatar(groupInfo.getId(), dp, new PortraitUtils.CreatePortraitCallback() {

            @Override
            public void onCreated(Bitmap bitmap, File local) {
                // The file URI is stored locally first, then passed to the callback. The IM user
                // info cache is refreshed afterwards so views pick up the new portrait.
                Uri uri = Uri.fromFile(local);
                updateLocalGroupPortrait(groupInfo.getId(), uri.toString());
                if (callback != null) {
                    callback.onSuccess(uri);
                }
                Group groupDetail = new Group(groupInfo.getId(), groupInfo.getName(), uri);
                RongUserInfoManager.getInstance().refreshGroupInfoCache(groupDetail);
                RceLog.d("WMMZITASK", "assembleAvatar : " + local);
            }

            @Override
            public void onError() {
                RceLog.e("WMMZITASK", "assembleAvatar error");
                if (callback != null) {
                    // Any assembly failure is reported as NETWORK_ERROR.
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }
        }, userInfoList);

    }

    public void generateAndRefreshGroupPortrait(final String groupId, final SimpleResultCallback<Uri> callback) {
        getGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(final GroupInfo groupInfo) {
                // An existing portrait is reused as is. A new one is assembled only when
                // isGroupPortraitExist rejects the stored URL.
                if (!isGroupPortraitExist(groupInfo.getPortraitUrl())) {
                    generateAndRefreshGroupPortrait(groupInfo, callback);
                } else {
                    if (callback != null) {
                        callback.onSuccessOnUiThread(Uri.parse(groupInfo.getPortraitUrl()));
                    }
                    Group groupDetail = new Group(groupInfo.getId(), groupInfo.getName(), Uri.parse(groupInfo.getPortraitUrl()));
                    RongUserInfoManager.getInstance().refreshGroupInfoCache(groupDetail);
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode code) {
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        });
    }

    /**
     * Observers are kept in a List, so adding the same observer twice registers it twice, and
     * remove drops only one occurrence.
     */
    public void addGroupActionObserver(GroupActionObserver observer) {
        this.observerList.add(observer);
    }

    public void removeGroupActionObserver(GroupActionObserver observer) {
        this.observerList.remove(observer);
    }

    public interface GroupActionObserver {
        void onDismissed(GroupNotifyMessage message);
    }

    /**
     * Returns null for an empty adminId or when no member matches. The list must be non-null.
     */
    private GroupMemberInfo getGroupAdministrator(String adminId, List<GroupMemberInfo> groupMemberInfoList) {
        if (TextUtils.isEmpty(adminId)) {
            return null;
        }
        for (GroupMemberInfo groupMemberInfo : groupMemberInfoList) {
            if (adminId.equals(groupMemberInfo.getMemberId())) {
                return groupMemberInfo;
            }
        }
        return null;
    }

    public void updateGroupAliasToServer(final String alias, final String groupId,
                                         final BooleanResultCallback callback) {
        String url = String.format("/groups/%s/members/%s/alias",
                groupId,
                IMTask.IMKitApi.getCurrentUserId());
        Map<String, Object> params = new HashMap<>();
        params.put("alias", alias);

        // The server is updated first. The local alias changes only on success, after the callback
        // has run.
        taskDispatcher.getHttpClientHelper().put(url, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
                updateGroupAlias(alias, groupId, IMTask.IMKitApi.getCurrentUserId());
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    // 移除备注
    public void clearGroupAlias(final String groupId,
                                        final BooleanResultCallback callback) {
        String url = String.format("/groups/%s/members/%s/alias",
                groupId,
                IMTask.IMKitApi.getCurrentUserId());

        taskDispatcher.getHttpClientHelper().delete(url, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
                // Clearing stores an empty alias locally, not null.
                updateGroupAlias("", groupId, IMTask.IMKitApi.getCurrentUserId());
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });

    }

    public void setAllMembersMuteStatus(final String groupId, final GroupMuteStatus muteStatus, final BooleanResultCallback callback) {
        String url = String.format("/groups/%s/gag/set_all_mute",
                groupId,
                RongIM.getInstance().getCurrentUserId());
        Map<String, Object> params = new HashMap<>();
        params.put("mute_status", muteStatus.getValue());

        taskDispatcher.getHttpClientHelper().post(url, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                // The local mute status is written before the callback, and only after the server
                // accepted the change.
                updateGroupMuteStatus(groupId, muteStatus);

                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * A null or empty list sends "{}" with no "data" key. Success is only reported after the group
     * info has been fetched again from the server. If that fetch fails, the caller gets a failure
     * even though the mute request itself succeeded.
     */
    public void setMembersMuteStatus(final String groupId, ArrayList<GroupMemberMuteInfo> memberMuteList, final BooleanResultCallback callback) {
        String url = String.format("/groups/%s/gag/set_member_mute",
                groupId);

        JSONArray itemsArray = new JSONArray();

        JSONObject bodyObject = new JSONObject();

        if (memberMuteList != null && memberMuteList.size() > 0) {
            try {
                for (int i = 0; i < memberMuteList.size(); i++) {
                    JSONObject muteItem  = new JSONObject();
                    muteItem.put("member_id", memberMuteList.get(i).getMemberId());
                    muteItem.put("mute_status", memberMuteList.get(i).getMemberMuteStatus().getValue());

                    itemsArray.put(muteItem);
                }
                bodyObject.put("data", itemsArray);
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        taskDispatcher.getHttpClientHelper().post(url, bodyObject.toString(), new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                getGroupInfoFromServer(groupId, null, new SimpleResultCallback<GroupInfo>() {
                    @Override
                    public void onSuccessOnUiThread(GroupInfo groupInfo) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode code) {
                        super.onFailOnUiThread(code);
                        if (callback != null) {
                            callback.onFail(code);
                        }
                    }
                });
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });

    }

    /**
     * Both permissions always get the same value: 1 when isOnlyOwner is true, 7 otherwise.
     */
    public void setOperationGroupOwnerOnly(String groupId , boolean isOnlyOwner, final BooleanResultCallback callback) {
        int groupMemberOperationPermission = isOnlyOwner ? 1: 7;
        int groupAnnouncePermission = !isOnlyOwner ? 7: 1;

        setGroupPermission(
                groupId,
                new GroupPermissionParams.Builder()
                    .setInviteMemberPermission(groupMemberOperationPermission)
                    .setPublishNoticePermission(groupAnnouncePermission)
                    .build(),
                callback);
    }

    /**
     * Only need_join_permit goes into the request body.
     */
    public void updateGroupPermission(final String groupId, final GroupJoinVerify groupJoinVerify, final BooleanResultCallback callback) {
        setGroupPermission(
                groupId,
                new GroupPermissionParams.Builder()
                    .setJoinGroupValidationPermission(groupJoinVerify)
                    .build(),
                callback);
    }

    /**
     * The callback must not be null, because unlike the other requests here it is called without a
     * check.
     */
    private void setGroupPermission(String groupId, GroupPermissionParams params, final BooleanResultCallback callback) {
        String url = String.format("/groups/%s/permission",
                            groupId);
        taskDispatcher.getHttpClientHelper()
                .put(url, params.getPermissionParams(), new HttpClientHelper.Callback<GsonBaseInfo>() {
                    @Override
                    public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                        callback.onTrueOnUiThread();
                    }

                    @Override
                    public void onFail(RceErrorCode rceErrorCode) {
                        callback.onFalseOnUiThread(rceErrorCode);
                    }
                });
    }

    public void getJoinReceiverUnreadCount(final SimpleResultCallback<Integer> simpleResultCallback) {
        taskDispatcher.getHttpClientHelper()
                .get("/groups/receiver_unread", new HttpClientHelper.Callback<InternalGroupUnreadCountInfo>() {
                    @Override
                    public void onSuccess(InternalGroupUnreadCountInfo internalGroupUnreadCountInfo) {
                        if (simpleResultCallback != null) {
                            // Passes on the server's unread count for join requests as is.
                            simpleResultCallback.onSuccess(internalGroupUnreadCountInfo.getUnreadCount());
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode rceErrorCode) {
                        if (simpleResultCallback != null) {
                            simpleResultCallback.onFail(rceErrorCode);
                        }
                    }
                });
    }

    public void getGroupJoinApprovalList(final SimpleResultCallback<List<GroupJoinApprovalInfo>> simpleResultCallback) {
        taskDispatcher.getHttpClientHelper()
                .get("/groups/receivers", new HttpClientHelper.Callback<List<GroupJoinApprovalInfo>>() {
                    @Override
                    public void onSuccess(List<GroupJoinApprovalInfo> groupJoinApprovalInfoList) {
                        if (simpleResultCallback != null) {
                            simpleResultCallback.onSuccess(groupJoinApprovalInfoList);
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode rceErrorCode) {
                        if (simpleResultCallback != null) {
                            simpleResultCallback.onFail(rceErrorCode);
                        }
                    }
                });
    }

    public void groupJoinApproveOperation(String groupId, String userId, GroupApproveOperation groupApproveOperation, final BooleanResultCallback booleanResultCallback) {
        String url = String.format("/groups/%s/approve_receiver/%s",
                groupId,
                userId);
        Map<String, Object> params = new HashMap<>();
        // The value is sent as a string, "1" or "5".
        params.put("approve_status", "" + groupApproveOperation.getValue());
        taskDispatcher.getHttpClientHelper().post(url, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (booleanResultCallback != null) {
                    booleanResultCallback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (booleanResultCallback != null) {
                    booleanResultCallback.onFail(rceErrorCode);
                }
            }
        })
        ;
    }

    public void clearApprovalUnreadCount(final BooleanResultCallback simpleResultCallback) {
        String url = "/groups/clear_receiver_unread";
        // The request carries no body parameters.
        taskDispatcher.getHttpClientHelper().post(url, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (simpleResultCallback != null) {
                    simpleResultCallback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (simpleResultCallback != null) {
                    simpleResultCallback.onFail(rceErrorCode);
                }
            }
        });
    }

    public void clearAllApprovalList(final BooleanResultCallback simpleResultCallback) {
        String url = "/groups/clear_receiver";
        taskDispatcher.getHttpClientHelper().post(url, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (simpleResultCallback != null) {
                    simpleResultCallback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (simpleResultCallback != null) {
                    simpleResultCallback.onFail(rceErrorCode);
                }
            }
        });
    }

    /**
     * build() hands over the builder's map without copying it. Calling a setter on the same
     * builder after build() changes the params already built.
     */
    private static class GroupPermissionParams {

        private Map<String, Object> params;

        public Map<String, Object> getPermissionParams() {
            return params;
        }

        public static class Builder {
            private static final String PARAM_PUBLISH_NOTICE = "publish_group_notice";
            private static final String PARAM_INVITE_MEMBER = "invite_member";
            private static final String PARAM_NEED_JOIN_PERMIT = "need_join_permit";

            private Map<String, Object> params = new HashMap<>();

            public GroupPermissionParams.Builder setInviteMemberPermission(int permission) {
                params.put(PARAM_INVITE_MEMBER, permission);
                return this;
            }

            public GroupPermissionParams.Builder setPublishNoticePermission(int permission) {
                params.put(PARAM_PUBLISH_NOTICE, permission);
                return this;
            }

            public GroupPermissionParams.Builder setJoinGroupValidationPermission(GroupJoinVerify groupJoinVerify) {
                params.put(PARAM_NEED_JOIN_PERMIT, groupJoinVerify.getValue());
                return this;
            }

            public GroupPermissionParams build() {
                GroupPermissionParams groupPermissionParams = new GroupPermissionParams();
                groupPermissionParams.params = params;
                return groupPermissionParams;
            }
        }
    }
}
