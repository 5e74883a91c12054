/*
 * Acts as the client-side group service: one shared instance calls the group REST endpoints
 * through the dispatcher's HTTP helper and copies the answers into the local tables t_group,
 * t_group_member, t_staff and t_fav_group. onInit must run first. It registers the group message
 * types, installs a receive router that turns incoming group notifications into server refreshes,
 * local deletions and EventBus posts, and gives the IM kit asynchronous providers for group and
 * member display data. When a group has no usable portrait, one is built from at most nine member
 * avatars and written to t_group and the IM kit cache. These paths share mutable state: the
 * favourite-group version, the connect time used to drop stale mute events, ids of groups the user
 * dismissed, a group-type map and a portrait request cache.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import cn.rongcloud.common.manager.ThreadManager;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;
import cn.rongcloud.rce.lib.db.adapter.SQLiteStatement;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.GroupCommandMessage;
import cn.rongcloud.rce.lib.message.GroupJoinVerifyNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.message.UpdateStatusMessage;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.CreateGroupResultInfo;
import cn.rongcloud.rce.lib.model.DepartmentInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FavGroupInfo;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupInviteInfo;
import cn.rongcloud.rce.lib.model.GroupJoinApprovalInfo;
import cn.rongcloud.rce.lib.model.GroupJoinStatusInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupMemberMuteInfo;
import cn.rongcloud.rce.lib.model.GroupNoticeInfo;
import cn.rongcloud.rce.lib.model.GroupSingleMemberInfo;
import cn.rongcloud.rce.lib.model.SearchGroupInfo;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.model.internal.InternalFavGroupListInfo;
import cn.rongcloud.rce.lib.model.internal.InternalGroupInviteInfo;
import cn.rongcloud.rce.lib.model.internal.InternalGroupMemberListInfo;
import cn.rongcloud.rce.lib.model.internal.InternalGroupUnreadCountInfo;
import cn.rongcloud.rce.lib.model.internal.InternalOrganizationNodeInfo;
import cn.rongcloud.rce.lib.model.internal.InternalUpdateResultInfo;
import cn.rongcloud.rce.lib.model.response.SearchGroupKeywordRepo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.utils.PortraitUtils;
import cn.rongcloud.rce.lib.utils.SearchUtils;
import com.google.gson.Gson;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.IMCenter;
import io.rong.imkit.RongIM;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.userinfo.UserDataProvider;
import io.rong.imkit.userinfo.model.GroupUserInfo;
import io.rong.imkit.widget.cache.RongCache;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 定义分组功能的服务
 *
 * Fetches group members and favourite groups from the server and caches them in the local
 * t_group_member and t_staff tables. The database methods log and return early when there is no
 * database helper.
 */
public class GroupTask extends ITask {
    /**
     * Lazy holder: the JVM initialises this nested class on the first getInstance call, so the
     * single instance is built once, on first use, without explicit locking.
     */
    private static class SingleTonHolder {
        private static GroupTask sIns = new GroupTask();
    }

    /**
     * Private so that the holder's static field is the only place an instance is created.
     */
    private GroupTask() {
    }

    /**
     * Every caller, including code inside this class, goes through this accessor and so shares the
     * same observers, caches and version fields.
     */
    public static GroupTask getInstance() {
        return SingleTonHolder.sIns;
    }

    /*接口 path*/
    private static final String GROUP_SEARCH = "/groups/search";
    /**
     * Format template with two %d slots for offset and limit and a %s slot for the type, filled in
     * that order by String.format.
     */
    private static final String GROUP_LIST = "/groups/mine?offset=%d&limit=%d&type=%s";
    /**
     * The %s templates are filled with String.format before use. For example, GROUP_INFO with id
     * "g1" becomes "/groups/g1", and GROUP_MEMBER_LIST becomes "/groups/g1/members".
     */
    private static final String GROUP_INFO = "/groups/%s";
    private static final String GROUP_MEMBER_LIST = "/groups/%s/members";
    private static final String GROUP_CLEAR_APPROVAL_LIST = "/groups/clear_receiver";
    private static final String GROUP_GET_RECEIVERS = "/groups/receivers";
    private static final String GROUP_PASS_APPROVAL = "/groups/%s/approve_receiver/%s";
    private static final String GROUP_JOIN = "/groups/%s/join";
    private static final String GROUP_CREATE = "/groups";
    private static final String GROUP_DELETE = "/groups/%s";
    private static final String GROUP_INVITE = "/groups/%s/invite";
    private static final String GROUP_QUIT = "/groups/%s/quit";
    /**
     * Takes two arguments in this order: group id, then member id, as
     * internalGetGroupMemberFromServer passes them.
     */
    private static final String GROUP_MEMBER = "/groups/%s/members/%s";
    private static final String GROUP_REMOVE_MEMBER = "/groups/%s/remove";
    private static final String GROUP_JOIN_STATUS = "/groups/%s/receiver";
    private static final String GROUP_JOIN_RECEIVER_UNREAD_COUNT = "/groups/receiver_unread";
    private static final String GROUP_CLEAR_APPROVE_UNREAD_COUNT = "/groups/clear_receiver_unread";
    private static final String GROUP_GET_NOTICE = "/groups/%s/notice";
    private static final String GROUP_CLEAR_NOTICE = "/groups/%s/notice/delete";
    private static final String GROUP_NOTICE_PUBLISH = "/groups/%s/notice/publish";
    /**
     * Filled with the group id and the current user's id. updateGroupAliasToServer sends a PUT to
     * it and clearGroupAlias a DELETE, so one path serves both setting and removing the alias.
     */
    private static final String GROUP_UPDATE_ALIAS = "/groups/%s/members/%s/alias";
    private static final String GROUP_TRANSFER_OWNER = "/groups/%s/transfer_manager";
    private static final String GROUP_UPDATE_NAME = "/groups/%s/name";
    private static final String GROUP_UPDATE_PERMISSION = "/groups/%s/permission";
    private static final String GROUP_UPDATE_PORTRAIT = "/groups/%s/portrait";
    /**
     * The three favourite paths are the same string; the HTTP verb picks the action, and
     * deleteFavGroup appends "/" plus the group id to this one.
     */
    private static final String FAV_GROUP_DELETE = "/favgroups";
    private static final String FAV_GROUP_ADD = "/favgroups";
    private static final String FAV_GROUP_LIST = "/favgroups";
    /**
     * Each mute template has a single %s for the group id.
     */
    private static final String GROUP_SET_MEMBER_MUTE_STATUS = "/groups/%s/gag/set_member_mute";
    private static final String GROUP_SET_ALL_MUTE_STATUS = "/groups/%s/gag/set_all_mute";

    /**
     * Sentinel id put into an otherwise empty GroupInfo and posted as a GroupInfoUpdateEvent when
     * the member list answers GROUP_MEMBER_NOT_FOUND. Subscribers compare against
     * getBeKickedGroupId() to tell this apart from a real group.
     */
    private static final String BE_KICKED_FROM_GROUP = "be_kicked_from_group";

    /**
     * Key prefix for groupRequestCache. The full key is this prefix followed by the group id, for
     * example "generateGroupPortrait" + "g1".
     */
    private static final String generateGroupPortrait = "generateGroupPortrait";
    private static final String updateGroupInfo = "updateAndPostGroupInfo";

    /**
     * Threshold for deciding whether a membership change can touch the composite portrait. The
     * handlers compare member counts against it, and the portrait itself uses at most
     * MAX_GROUP_PORTRAIT_COUNT (also 9) avatars.
     */
    private static final int GROUP_PORTRAIT_COMPOSITE_MAX_NUMBER = 9;
    /**
     * Portrait edge length in dp. generateAndRefreshGroupPortrait turns it into pixels with
     * PortraitUtils.dip2px before building the image.
     */
    private static final int GROUP_PORTRAIT_SIZE = 75;
    /**
     * Set in onPrepareSyncData. When it equals UserType.VISITOR, member fetches also write the
     * returned people into t_staff a second time.
     */
    private UserType curUserType;
    /**
     * Loaded from VersionHelper in onPrepareSyncData and passed as the version query for favourite
     * refreshes. Only onPrepareSyncData assigns the field; later fetches store the server's
     * version through VersionHelper instead.
     */
    private long favGroupVersion;
    /**
     * Created in onInit, so addGroupActionObserver and removeGroupActionObserver are only usable
     * after onInit has run. It is a plain ArrayList iterated inside the receive router.
     */
    private List<GroupActionObserver> observerList;
    /**
     * Wall-clock time of the last successful connect, in milliseconds. The mute handlers drop
     * events whose message sentTime is earlier than this value.
     */
    private long connectedTime = 0L;
    /**
     * Guard that lets only one Team_Update refresh run at a time. It is set before loginWithCache
     * and cleared in both the true and false callbacks.
     */
    private boolean updateing = false;
    /**
     * Counts finished diff requests after a Team_Update. It is reset to 0 before four diffs start,
     * and each diff callback adds one on success or failure, so it reaches 4 once all have
     * answered.
     */
    int requestNum = 0;
    /**
     * Ids of groups that the current user dismissed. getGroupInfoFromServer does not save a
     * response for any id in this list, so a late reply cannot recreate the t_group row. Nothing
     * in this class removes entries.
     */
    private List<String> removedGroupIdArray = new ArrayList<>();
    /**
     * Group id to group type, filled from t_group by initGroupTypeMap. Entries are only added or
     * overwritten, and getGroupType returns null for an id not yet loaded.
     */
    private Map<String, GroupInfo.GroupType> groupTypeMap = new HashMap<>();
    /**
     * Bounded cache of 20 entries. replaceGroupPortrait stores, per group, the group version seen
     * at the first portrait request.
     */
    private RongCache<String, String> groupRequestCache = new RongCache<>(20);

    /**
     * Setup entry point. The other paths depend on what is created and registered here, so it must
     * run before messages arrive or observers are added.
     */
    @Override
    public void onInit(final Context context, TaskDispatcher taskDispatcher) {
        // Runs first so that the inherited context and taskDispatcher are set before any callback
        // below can use them.
        super.onInit(context, taskDispatcher);

        observerList = new ArrayList<>();
        // The four custom contents must be registered with the IM client before such messages are
        // received, so they decode into these classes and the instanceof checks in the router can
        // match them.
        RongIMClient.registerMessageType(GroupNotifyMessage.class);
        RongIMClient.registerMessageType(GroupMemberChangedNotifyMessage.class);
        RongIMClient.registerMessageType(GroupCommandMessage.class);
        RongIMClient.registerMessageType(GroupJoinVerifyNotifyMessage.class);

        // The router returns true for the five content types it consumes, even when the action
        // type inside matches no case, and false for everything else so other routers can still
        // see the message.
        IMTask.getInstance().addReceiveMessageRouter(new IMTask.ReceiveMessageRouter() {
            @Override
            public boolean onReceived(final Message message, int nLeft, boolean hasPackage, boolean offline) {
                if (message.getContent() instanceof UpdateStatusMessage) {
                    UpdateStatusMessage updateStatusMessage = (UpdateStatusMessage) message.getContent();
                    switch (updateStatusMessage.getCommandType()) {
                        case Team_Update:
                            Log.d("wmzGroup", "团队更新");
                            // Team_Update refresh: if none is running, the cached login is re-run.
                            // On success a StaffCompanyUpdateEvent is posted and four diff
                            // requests start in parallel; either outcome clears the guard.
                            if (!updateing) {
                                Log.d("🌸", "执行团队更新"+updateStatusMessage.getId());
                                updateing = true;
                                Log.d("🌸", CacheTask.getInstance().getMyStaffInfo().getCompanyId()
                                );
                                AuthTask.getInstance().loginWithCache(new BooleanResultCallback() {
                                    @Override
                                    public void onTrueOnUiThread() {

                                        updateing = false;
                                        Log.d("wmzGroup",CacheTask.getInstance().getMyStaffInfo().getCompanyId()
                                        );
                                        EventBus.getDefault().post(new Event.StaffCompanyUpdateEvent());
                                        // Reset before starting the four requests; each of their
                                        // eight callbacks calls requestFinish exactly once, so
                                        // requestNum ends at 4 whatever mixture of successes and
                                        // failures comes back.
                                        requestNum=0;
                                        // Staff, organization nodes, departments and company info
                                        // are each diffed with the value -1; none of the four
                                        // waits for another.
                                        UserTask.getInstance().diffStaff(-1, new Callback<List<StaffInfo>>() {
                                            @Override
                                            public void onSuccess(List<StaffInfo> staffInfos) {
                                                requestFinish();
                                            }

                                            @Override
                                            public void onFail(RceErrorCode errorCode) {
                                                requestFinish();
                                            }
                                        });
                                        OrganizationTask.getInstance().diffOrganization(-1, new Callback<List<InternalOrganizationNodeInfo>>() {
                                            @Override
                                            public void onSuccess(List<InternalOrganizationNodeInfo> internalOrganizationNodeInfos) {
                                                requestFinish();
                                            }

                                            @Override
                                            public void onFail(RceErrorCode errorCode) {
                                                requestFinish();

                                            }
                                        });
                                        OrganizationTask.getInstance().diffDepartment(-1, new Callback<List<DepartmentInfo>>() {
                                            @Override
                                            public void onSuccess(List<DepartmentInfo> departmentInfos) {
                                                requestFinish();

                                            }

                                            @Override
                                            public void onFail(RceErrorCode errorCode) {
                                                requestFinish();

                                            }
                                        });
                                        CompanyTask.getInstance().diffCompanyInfo(-1, new Callback<List<CompanyInfo>>() {
                                            @Override
                                            public void onSuccess(List<CompanyInfo> companyInfos) {
                                                requestFinish();

                                            }

                                            @Override
                                            public void onFail(RceErrorCode errorCode) {
                                                requestFinish();

                                            }
                                        });
                                    }

                                    @Override
                                    public void onFalseOnUiThread(RceErrorCode errorCode) {
                                        // Clearing the guard on failure lets the next Team_Update
                                        // message try again instead of being ignored forever.
                                        super.onFalseOnUiThread(errorCode);
                                        updateing = false;

                                    }
                                });
                            }
                            break;
                        // The favourite list is refetched with the stored version, and the event
                        // is posted at once, before that request has answered.
                        case Fav_Group_Updated:
                            getFavGroupsFromServer(favGroupVersion, null);
                            EventBus.getDefault().post(new Event.FavGroupUpdateEvent());
                            break;
                        case Staff_Updated:
                            // Handled only when the update concerns the current user. Every
                            // locally stored group is scanned, and a group is refreshed only if
                            // the user is among its nine newest member rows. For example, if the
                            // user is in three local groups and is in the newest nine of one of
                            // them, only that group is refreshed.
                            if (!TextUtils.isEmpty(updateStatusMessage.getId()) && updateStatusMessage.getId().equals(RongIM.getInstance().getCurrentUserId())) {
                                // Loads every t_group row together with its members, one member
                                // query per group, on the thread delivering the message.
                                List<GroupInfo> groupInfoList = getAllGroupInfosFromDb();
                                for (GroupInfo groupInfo : groupInfoList) {
                                    String groupId = groupInfo.getId();
                                    List<String> staffId = Collections.singletonList(updateStatusMessage.getId());
                                    if (containsIn9GroupMemberIds(groupId, staffId)) {
                                        updateAndPostGroupInfo(groupId, null);
                                    }
                                }
                            }
                            break;
                    }
                    return true;
                } else if (message.getContent() instanceof GroupNotifyMessage) {
                    //处理群通知消息
                    GroupNotifyMessage groupNotifyMessage = (GroupNotifyMessage) message.getContent();
                    RceLog.d("WMMZITASK", "rcv GroupNotifyMessage : " + message.getTargetId() + ", " + groupNotifyMessage.getActionType());
                    switch (groupNotifyMessage.getActionType()) {
                        // A newly created group can be a favourite, so the favourite list is
                        // refetched with the stored version.
                        case ACTION_CREATE://创建群
                            getFavGroupsFromServer(favGroupVersion, null);
                            break;
                        case ACTION_DISMISS://群解散
                            // 1. 本地数据清除
                            // 2. 会话删除和删除消息记录
                            hangUpWhenQuitGroup();
                            for (GroupActionObserver observer : observerList) {
                                observer.onDismissed(groupNotifyMessage);
                            }
                            // The conversation and its messages are removed for any non-custom
                            // group, and for a custom group only when the current user is the
                            // operator. A custom group dismissed by someone else keeps its
                            // conversation history.
                            if (groupNotifyMessage.getGroupType() != GroupInfo.GroupType.CUSTOM
                                    || CacheTask.getInstance().getUserId().equals(groupNotifyMessage.getOperatorId())) {
                                IMCenter.getInstance().removeConversation(message.getConversationType(), message.getTargetId(), null);
                                IMTask.IMKitApi.clearMessages(message.getConversationType(), message.getTargetId(), null);
                            }
                            // Clears the three local traces of the group: its t_group row, its
                            // favourite row and every t_group_member row.
                            removeGroupFromDb(message.getTargetId());
                            removeFavGroupFromDb(message.getTargetId());
                            clearGroupMemberFromDb(message.getTargetId());

                            String currentId = RongIMClient.getInstance().getCurrentUserId();
                            String operatorId = groupNotifyMessage.getOperatorId();

                            // When the current user performed the dismissal, the id is recorded in
                            // removedGroupIdArray so that any server reply arriving later is not
                            // saved back into t_group.
                            if (!TextUtils.isEmpty(currentId) && !TextUtils.isEmpty(operatorId)) {
                                if (operatorId.equals(currentId)) {
                                    removeGroupFromDb(message.getTargetId());
                                    removedGroupIdArray.add(message.getTargetId());
                                }
                            }

                            boolean conversationStatusflag = FeatureConfigManager.getInstance().getConversationSetting().isConversationStatus();
                            // Only a live message resets pin and notification state; offline ones
                            // skip this block. Both calls are delayed by timers and retry when
                            // settings sync fails.
                            if (!offline) {
                                setItemTopStatus(message.getConversationType(), groupNotifyMessage.getGroupId(), false, true);
                                setItemNotificationStatus(message.getConversationType(), groupNotifyMessage.getGroupId(), Conversation.ConversationNotificationStatus.NOTIFY);
                                // With the conversation-status feature on, the conversation is
                                // also unmuted through ConversationTask, and only after that
                                // succeeds is it unpinned, so the two server calls run in
                                // sequence.
                                if (conversationStatusflag) {
                                    ConversationTask.getInstance().setConversationMuteStatus(message.getConversationType(), message.getTargetId(), false, new BooleanResultCallback() {
                                        @Override
                                        public void onTrueOnUiThread() {
                                            Log.e("WMMZITASK", "onTrueOnUiThread: set conversation notification status success");
                                            ConversationTask.getInstance().setConversationTop(message.getConversationType(), message.getTargetId(), false, new BooleanResultCallback() {
                                                @Override
                                                public void onTrueOnUiThread() {
                                                    Log.e("WMMZITASK", "onTrueOnUiThread: set conversation top status success");
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                            // Deleting the favourite row again is harmless; the DELETE matches no
                            // row the second time.
                            removeFavGroupFromDb(message.getTargetId());
                            break;
                        case ACTION_RENAME://修改群名称
                            // The notify message's data field carries the new name, which is
                            // written locally and then pushed to the IM kit cache.
                            updateAndPostGroupName(message.getTargetId(), groupNotifyMessage.getData());
                            break;
                        case ACTION_UPDATE_GROUP_MANAGER://修改群管理员
                            // Refetches the group, rewrites manager_id and posts an update event
                            // flagged true.
                            getGroupManagerFromServer(groupNotifyMessage.getGroupId());
                            break;
                        case ACTION_NOTICE_DELETE://删除群公告
                            clearGroupNoticeToDB(groupNotifyMessage.getGroupId());
                            break;
                        // Refetching saves the new is_mute value into t_group before the event
                        // goes out. For example, with connectedTime 1000 and sentTime 900 the row
                        // is still refreshed, but no GroupMuteEvent is posted.
                        case ACTION_MUTE_OPEN://全员禁言开关
                        case ACTION_MUTE_CLOSE://全员禁言开关
                            getGroupInfoFromServer(message.getTargetId(), null, new Callback<GroupInfo>() {
                                @Override
                                public void onSuccess(GroupInfo groupInfo) {
                                    // 忽略连接建立之前发送的消息
                                    if (message.getSentTime() < connectedTime) {
                                        return;
                                    }
                                    EventBus.getDefault().post(new GroupMuteEvent(message.getTargetId(), groupNotifyMessage, message.getSentTime()));
                                }

                                @Override
                                public void onFail(RceErrorCode errorCode) {
                                    RceLog.e("WMMZITASK", "action : " + groupNotifyMessage.getActionType() + " get group info failed");
                                }
                            });
                            break;
                        case ACTION_MUTE_ADD://成员禁言列表增加
                        case ACTION_MUTE_REMOVE://成员禁言列表删除
                            // Reacts only when the current user is the operator or one of the
                            // targets. Refetching the member list rewrites mute_status for every
                            // member of the group, and the same connect-time filter applies before
                            // the event is posted.
                            if (groupNotifyMessage.getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId()) || groupNotifyMessage.getTargetUserIds().contains(IMTask.IMKitApi.getCurrentUserId())) {
                                getGroupMembersFromServer(message.getTargetId(), new Callback<List<GroupMemberInfo>>() {
                                    @Override
                                    public void onSuccess(List<GroupMemberInfo> groupMemberInfos) {
                                        // 忽略连接建立之前发送的消息
                                        if (message.getSentTime() < connectedTime) {
                                            return;
                                        }
                                        EventBus.getDefault().post(new GroupMuteEvent(message.getTargetId(), groupNotifyMessage, message.getSentTime()));
                                    }

                                    @Override
                                    public void onFail(RceErrorCode errorCode) {
                                    }
                                });
                            }
                            break;
                    }
                    return true;
                } else if (message.getContent() instanceof GroupMemberChangedNotifyMessage) {
                    //处理群成员变化消息
                    GroupMemberChangedNotifyMessage groupMemberChangedNotifyMessage = (GroupMemberChangedNotifyMessage) message.getContent();
                    RceLog.d("WMMZITASK", "rcv GroupMemberChangedNotifyMessage : " + message.getTargetId() + ", " + groupMemberChangedNotifyMessage.getActionType());

                    // True when the current user's id is among the member ids the change names; it
                    // selects the kick and quit paths that clean up the user's own conversation.
                    boolean isMeInvolved = groupMemberChangedNotifyMessage.getTargetUserIds().contains(IMTask.IMKitApi.getCurrentUserId());

                    // Read once here and used by both the kick and the quit paths.
                    boolean conversationStatusflag = FeatureConfigManager.getInstance().getConversationSetting().isConversationStatus();
                    switch (groupMemberChangedNotifyMessage.getActionType()) {
                        // Join and invite refresh the group and push its name and portrait into
                        // the IM kit cache. An empty URL is parsed as "", and the update event is
                        // posted even when data is null.
                        case ACTION_JOIN://成员加入
                        case ACTION_INVITE://成员邀请加入
                            getGroupInfoFromServer(message.getTargetId(), null, new SimpleResultCallback<GroupInfo>() {
                                @Override
                                public void onSuccessOnUiThread(GroupInfo data) {
                                    if (data != null) {
                                        Group group = new Group(data.getId(), data.getName(), Uri.parse(TextUtils.isEmpty(data.getPortraitUrl()) ? "" : data.getPortraitUrl()));
                                        RongUserInfoManager.getInstance().refreshGroupInfoCache(group);
                                    }
                                    EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(data));
                                }
                            });

                            // The count is read from t_group_member now, before the asynchronous
                            // refresh above rewrites it. Fewer than nine rows means the new member
                            // can join the composite portrait, so the full rebuild path runs. For
                            // example, 5 rows take the rebuild path, while 12 rows only refresh
                            // the group with its local version.
                            if (getGroupMemberCount(message.getTargetId()) < GROUP_PORTRAIT_COMPOSITE_MAX_NUMBER) {
                                RceLog.d("WMMZITASK", "have the people invite or join to group, people there were no more than nine");
                                updateAndPostGroupInfo(message.getTargetId(), null);
                            } else {
                                RceLog.d("WMMZITASK", "have the people invite or join to group, people there were more than nine");
                                int version = getGroupVersion(message.getTargetId());
                                HashMap<String, String> map = new HashMap<>();
                                map.put("version", "" + version);
                                getGroupInfoFromServer(message.getTargetId(), map, null);
                            }
                            break;

                        // When the current user was removed, a GroupChatForbiddenWords event is
                        // posted, the call is hung up, pin and notification are reset for live
                        // messages, and the favourite row is dropped; the conversation itself is
                        // kept.
                        case ACTION_KICK://成员踢出群
                            if (isMeInvolved) {
                                EventBus.getDefault().post(new Event.GroupChatForbiddenWords());
                                // 收到自己被踢出群组
                                hangUpWhenQuitGroup();
                                if (!offline) {
                                    setItemTopStatus(message.getConversationType(), groupMemberChangedNotifyMessage.getGroupId(), false, true);
                                    setItemNotificationStatus(message.getConversationType(), groupMemberChangedNotifyMessage.getGroupId(), Conversation.ConversationNotificationStatus.NOTIFY);
                                    if (conversationStatusflag) {
                                        ConversationTask.getInstance().setConversationMuteStatus(message.getConversationType(), message.getTargetId(), false, new BooleanResultCallback() {
                                            @Override
                                            public void onTrueOnUiThread() {
                                                Log.e("WMMZITASK", "onTrueOnUiThread: set conversation notification status success");
                                                ConversationTask.getInstance().setConversationTop(message.getConversationType(), message.getTargetId(), false, new BooleanResultCallback() {
                                                    @Override
                                                    public void onTrueOnUiThread() {
                                                        Log.e("WMMZITASK", "onTrueOnUiThread: set conversation top status success");
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                                // 移除收藏的群组
                                removeFavGroupFromDb(message.getTargetId());
                            }

                            // If any removed id is among the nine newest member rows, those rows
                            // are deleted and the group is refetched without its member list;
                            // otherwise only the group info is refreshed and posted.
                            if (containsIn9GroupMemberIds(message.getTargetId(), groupMemberChangedNotifyMessage.getTargetUserIds())) {
                                removeGroupMemberFromDb(groupMemberChangedNotifyMessage.getGroupId(), groupMemberChangedNotifyMessage.getTargetUserIds());
                                updateAndPostGroupInfo(message.getTargetId(), false,
                                        null);
                            } else {
                                getGroupInfoFromServer(message.getTargetId(), null, new SimpleResultCallback<GroupInfo>() {
                                    @Override
                                    public void onSuccessOnUiThread(GroupInfo data) {
                                        EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(data));
                                    }
                                });
                            }
                            break;

                        // When the current user left, the conversation's messages are cleared and
                        // the conversation removed. With the feature flag on, this waits for
                        // unmute and unpin to succeed; otherwise, and always for offline messages,
                        // it happens at once. Then the t_group row is deleted.
                        case ACTION_QUIT://成员主动退出群
                            if (isMeInvolved) {
                                // 收到自己退群通知
                                hangUpWhenQuitGroup();
                                if (!offline) {
                                    // Unlike the dismiss and kick paths, needCreate is false here,
                                    // so pinning state is only changed for a conversation that
                                    // already exists.
                                    setItemTopStatus(message.getConversationType(), message.getTargetId(), false, false);
                                    setItemNotificationStatus(message.getConversationType(), message.getTargetId(), Conversation.ConversationNotificationStatus.NOTIFY);

                                    if (conversationStatusflag) {
                                        ConversationTask.getInstance().setConversationMuteStatus(message.getConversationType(), message.getTargetId(), false, new BooleanResultCallback() {
                                            @Override
                                            public void onTrueOnUiThread() {
                                                Log.e("WMMZITASK", "onTrueOnUiThread: set conversation notification status success");
                                                ConversationTask.getInstance().setConversationTop(message.getConversationType(), message.getTargetId(), false, new BooleanResultCallback() {
                                                    @Override
                                                    public void onTrueOnUiThread() {
                                                        Log.e("WMMZITASK", "onTrueOnUiThread: set conversation top status success");

                                                        RongIM.getInstance().clearMessages(message.getConversationType(), groupMemberChangedNotifyMessage.getGroupId(), null);
                                                        IMCenter.getInstance().removeConversation(message.getConversationType(), groupMemberChangedNotifyMessage.getGroupId(), null);
                                                    }
                                                });

                                            }
                                        });
                                    } else {
                                        RongIM.getInstance().clearMessages(message.getConversationType(), groupMemberChangedNotifyMessage.getGroupId(), null);
                                        IMCenter.getInstance().removeConversation(message.getConversationType(), groupMemberChangedNotifyMessage.getGroupId(), null);
                                    }
                                } else {
                                    RongIM.getInstance().clearMessages(message.getConversationType(), groupMemberChangedNotifyMessage.getGroupId(), null);
                                    IMCenter.getInstance().removeConversation(message.getConversationType(), groupMemberChangedNotifyMessage.getGroupId(), null);
                                }
                                removeGroupFromDb(groupMemberChangedNotifyMessage.getGroupId());
                            }else{
                                // Another member left: a removal that touches the nine newest rows
                                // triggers a full refetch and then deletes those rows; otherwise
                                // only the group info is refreshed and posted.
                                if (containsIn9GroupMemberIds(message.getTargetId(), groupMemberChangedNotifyMessage.getTargetUserIds())) {
                                    updateAndPostGroupInfo(message.getTargetId(), null);
                                    removeGroupMemberFromDb(groupMemberChangedNotifyMessage.getGroupId(), groupMemberChangedNotifyMessage.getTargetUserIds());
                                }else{
                                    getGroupInfoFromServer(message.getTargetId(), null, new SimpleResultCallback<GroupInfo>() {
                                        @Override
                                        public void onSuccessOnUiThread(GroupInfo data) {
                                            EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(data));
                                        }
                                    });
                                }
                            }
                            break;
                    }
                    return true;
                } else if (message.getContent() instanceof GroupCommandMessage) {
                    GroupCommandMessage groupCommandMessage = (GroupCommandMessage) message.getContent();
                    RceLog.d("receive GroupCommandMessage ", "action type:" + groupCommandMessage.getActionType().name());
                    switch (groupCommandMessage.getActionType()) {
                        // The group is refetched, and the server's portrait URL is pushed into the
                        // IM kit cache; no local portrait is generated on this path.
                        case ACTION_UPDATE_PORTRAIT://更新群头像
                            updateAndPostGroupPortrait(message.getTargetId());
                            break;
                        // Both permission toggles only need the group row refreshed; the refetch
                        // saves the new state to t_group and the result is not reported anywhere.
                        case ACTION_OPEN_JOIN_PERMIT://打开进群权限
                        case ACTION_CLOSE_JOIN_PERMIT://关闭进群权限
                            // 获取群信息
                            getGroupInfoFromServer(message.getTargetId(), null, null);
                            break;
                    }
                    return true;
                } else if (message.getContent() instanceof GroupJoinVerifyNotifyMessage) {
                    final GroupJoinVerifyNotifyMessage msg = (GroupJoinVerifyNotifyMessage) message.getContent();
                    if (msg.getActionType() == GroupJoinVerifyNotifyMessage.GroupReceiverActionType.CLEAR_UNREAD
                            || msg.getActionType() == GroupJoinVerifyNotifyMessage.GroupReceiverActionType.CLEAR_ALL
                            || msg.getActionType() == GroupJoinVerifyNotifyMessage.GroupReceiverActionType.CLEAR_GROUP) {
                        // Each clear notice deletes itself from local storage by its message id,
                        // so the clear command does not stay in the conversation.
                        int[] messageIds = new int[1];
                        messageIds[0] = message.getMessageId();
                        RongIMClient.getInstance().deleteMessages(messageIds, null);
                        // CLEAR_ALL deletes every message in the private conversation with the
                        // approval robot id from FeatureConfigManager.
                        if (msg.getActionType() == GroupJoinVerifyNotifyMessage.GroupReceiverActionType.CLEAR_ALL) {
                            RongIM.getInstance().deleteMessages(Conversation.ConversationType.PRIVATE, FeatureConfigManager.getInstance().getApprovalRobotId(), null);
                        } else if (msg.getActionType() == GroupJoinVerifyNotifyMessage.GroupReceiverActionType.CLEAR_GROUP) {
                            // CLEAR_GROUP loads history of type "RCE:GrpRcvNtfy" from the approval
                            // robot conversation, passing -1 and Integer.MAX_VALUE as count, then
                            // deletes only the notices for the same group.
                            RongIM.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, FeatureConfigManager.getInstance().getApprovalRobotId(), "RCE:GrpRcvNtfy", -1, Integer.MAX_VALUE, new RongIMClient.ResultCallback<List<Message>>() {
                                @Override
                                public void onSuccess(List<Message> messages) {
                                    try {
                                        if (null != messages && messages.size() > 0) {
                                            // Two passes over the list: the first counts matches
                                            // to size the id array, and the second fills it, using
                                            // skipCount to close gaps. For groups [A, B, A] and a
                                            // notice for A, matchCount is 2; index 0 fills slot 0,
                                            // index 1 makes skipCount 1, and index 2 fills slot 1.
                                            int matchCount = 0, skipCount = 0;
                                            Iterator<Message> iterator = messages.iterator();
                                            while (iterator.hasNext()) {
                                                Message historyMessage = iterator.next();
                                                // Each history message's content is cast to
                                                // GroupJoinVerifyNotifyMessage; any exception in
                                                // either pass is caught and logged, and then nothing
                                                // is deleted.
                                                GroupJoinVerifyNotifyMessage groupJoinVerifyNotifyMessage = (GroupJoinVerifyNotifyMessage) historyMessage.getContent();
                                                if (msg.getGroupId().equals(groupJoinVerifyNotifyMessage.getGroupId())) {
                                                    matchCount++;
                                                }
                                            }
                                            // 只收集属于同一个群的消息 id
                                            int messageIds[] = new int[matchCount];
                                            for (int i = 0; i < messages.size(); i++) {
                                                if (((GroupJoinVerifyNotifyMessage) messages.get(i).getContent()).getGroupId().equals(msg.getGroupId())) {
                                                    messageIds[i - skipCount] = messages.get(i).getMessageId();
                                                } else {
                                                    skipCount++;
                                                }
                                            }

                                            RongIMClient.getInstance().deleteMessages(messageIds, null);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e("WMMZITASK", "clear GroupJoinVerifyNotifyMessage error: " + e.getMessage());
                                    }
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode e) {

                                }
                            });
                        }
                    }
                    // Posted for every join-verify message, cleared or not, so the approval UI can
                    // refresh.
                    EventBus.getDefault().post(new Event.OnReceivedGroupJoinVerifyNotifyEvent(msg));
                    return true;
                }
                return false;
            }
        });

        // The IM kit provider returns null right away; the real data is pushed later through
        // refreshGroupInfoCache once getGroupInfo answers from the database or the server.
        RongUserInfoManager.getInstance().setGroupInfoProvider(new UserDataProvider.GroupInfoProvider() {
            @Override
            public Group getGroupInfo(final String id) {
                GroupTask.getInstance().getGroupInfo(id, new Callback<GroupInfo>() {
                    @Override
                    public void onSuccess(GroupInfo data) {
                        // A usable portrait is cached as is. With no usable portrait and no
                        // members, the group is cached with an empty Uri; with members, a
                        // composite portrait is generated.
                        boolean portraitExists = isGroupPortraitExist(data.getPortraitUrl());
                        RceLog.i("WMMZITASK", "groupInfoProvider: " + id + ", url = " + data.getPortraitUrl() + ", exist = " + portraitExists);
                        if (!portraitExists) {
                            if (data.getMembers() == null || data.getMembers().size() == 0) {
                                Group group = new Group(id, data.getName(), Uri.parse(""));
                                RongUserInfoManager.getInstance().refreshGroupInfoCache(group);
                            } else {
                                replaceGroupPortrait(data);
                            }
                        } else {
                            Group group = new Group(id, data.getName(), Uri.parse(data.getPortraitUrl()));
                            RongUserInfoManager.getInstance().refreshGroupInfoCache(group);
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        RceLog.e("WMMZITASK", "GroupInfoProvider : " + errorCode);
                    }
                });
                return null;
            }
        }, true);

        // The group member provider also returns null at once and fills the IM kit cache
        // asynchronously once the staff lookup answers.
        RongUserInfoManager.getInstance().setGroupUserInfoProvider(new UserDataProvider.GroupUserInfoProvider() {
            @Override
            public GroupUserInfo getGroupUserInfo(final String groupId, final String userId) {
                // Empty ids are rejected before any database work, and nothing is cached for them.
                if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId)) {
                    RceLog.e("WMMZITASK", "groupId or userId can't be null");
                    return null;
                }

                RceLog.i("WMMZITASK", "getGroupUserInfo: " + groupId + ", user = " + userId);

                // Read on the calling thread before the asynchronous staff lookup.
                // getGroupMemberFromDb never returns null, so the nickname check inside the
                // callback can always call getNickName.
                final GroupMemberInfo groupMemberFromDb = getGroupMemberFromDb(groupId, userId);
                UserTask.getInstance().getStaffInfo(userId, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo data) {
                        // Name priority: the staff alias, then the group nickname, then the staff
                        // name, and last the raw user id.
                        String name;
                        if (!TextUtils.isEmpty(data.getAlias())) {
                            name = data.getAlias();
                        } else {
                            if (!TextUtils.isEmpty(groupMemberFromDb.getNickName())) {
                                name = groupMemberFromDb.getNickName();
                            } else {
                                if (!TextUtils.isEmpty(data.getName())) {
                                    name = data.getName();
                                } else {
                                    name = data.getUserId();
                                }
                            }
                        }

                        GroupUserInfo groupUserInfo = new GroupUserInfo(groupId, userId, name);
                        RongUserInfoManager.getInstance().refreshGroupUserInfoCache(groupUserInfo);
                    }
                });
                return null;
            }
        }, true);

    }

    /**
     * Implementations are called in registration order, inside the router, before the dismissed
     * group's local data is deleted.
     */
    public interface GroupActionObserver {
        void onDismissed(GroupNotifyMessage message);
    }

    /**
     * Non-static inner class posted on EventBus for group-wide and member mute changes; sentTime
     * is the original message's send time, already checked against connectedTime.
     */
    public class GroupMuteEvent {
        private GroupNotifyMessage groupNotifyMessage;
        private long sentTime;
        private String groupId;

        public GroupMuteEvent(String groupId, GroupNotifyMessage message, long sentTime) {
            this.groupNotifyMessage = message;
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
     * Only increments the counter; no method in this class reads it back.
     */
    void requestFinish() {
    	requestNum++;
    }

    /**
     * Waits 100 ms with a CountDownTimer, then sets the conversation's notification status. On
     * RC_SETTING_SYNC_FAILED it calls itself again, adding another 100 ms wait for each retry and
     * repeating while that error persists. CountDownTimer needs a thread with a Looper to be
     * created on.
     */
    private void setItemNotificationStatus(final Conversation.ConversationType conversationType
            , final String targetId, final Conversation.ConversationNotificationStatus notificationStatus) {
    	new CountDownTimer(100,100) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				Log.e("WMMZITASK","setNotificationStatus onFinish,value:"
						+ notificationStatus + ",targetId:" + targetId);
				RongIM.getInstance().setConversationNotificationStatus(conversationType, targetId, notificationStatus, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
					@Override
					public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
						Log.e("WMMZITASK","setNotificationStatus onSuccess,value:"
								+ notificationStatus + ",targetId:" + targetId);
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						Log.e("WMMZITASK","setNotificationStatus onError: " + errorCode
								+ ",targetId:" + targetId);
						if (errorCode == RongIMClient.ErrorCode.RC_SETTING_SYNC_FAILED) {
							setItemNotificationStatus(conversationType,targetId,notificationStatus);
						}
					}
				});
			}
		}.start();
    }

	/**
	 * Same delay-and-retry scheme for pinning, with a 200 ms wait. needCreate is passed to the SDK
	 * unchanged on every retry.
	 */
	private void setItemTopStatus(final Conversation.ConversationType conversationType
			, final String targetId, final boolean isTop, final boolean needCreate) {
		new CountDownTimer(200,200) {
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				Log.e("WMMZITASK","setTop onFinish,value:" + isTop + ",targetId:" + targetId);
				RongIM.getInstance().setConversationToTop(conversationType, targetId, isTop, needCreate, new RongIMClient.ResultCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean aBoolean) {
						Log.e("WMMZITASK","setTop onSuccess,value:" + isTop
								+ ",targetId:" + targetId);
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						Log.e("WMMZITASK","setTop onError: " + errorCode
								+ ",targetId:" + targetId);
						if (errorCode == RongIMClient.ErrorCode.RC_SETTING_SYNC_FAILED) {
							setItemTopStatus(conversationType,targetId,isTop,needCreate);
						}
					}
				});
			}
		}.start();
	}

    /**
     * Synchronized, so one portrait rebuild at a time runs through this method. The first call for
     * a group stores its version in groupRequestCache and later calls leave it untouched. The old
     * portrait file is deleted before a new one is built, and on success the new URI is written
     * into the given GroupInfo.
     */
    private synchronized void replaceGroupPortrait(final GroupInfo groupInfo) {
        String cachedVersion = groupRequestCache.get(generateGroupPortrait + groupInfo.getId());
        RceLog.d("WMMZITASK", "replaceGroupPortrait :" + groupInfo.getId() + ", v = " + cachedVersion
                + ", groupVersion = " + groupInfo.getVersion());
        // 记录首次请求生成头像时的群版本
        if (cachedVersion == null) {
            groupRequestCache.put(generateGroupPortrait + groupInfo.getId(), "" + groupInfo.getVersion());
        }
        PortraitUtils.deleteGroupPortrait(groupInfo.getId());
        generateAndRefreshGroupPortrait(groupInfo, new SimpleResultCallback<Uri>() {
            @Override
            public void onSuccessOnUiThread(Uri uri) {
                groupInfo.setPortraitUrl(uri.toString());
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
            }
        });
    }

    /**
     * The row is read before the name is updated, so groupInfo still holds the old name. With a
     * usable portrait, only the IM kit cache gets the new name. Otherwise the copy is renamed and
     * passed to updateAndPostGroupInfo, and a null row leads to a server fetch. The name event is
     * posted in every case.
     */
    private void updateAndPostGroupName(String groupId, String name) {
        GroupInfo groupInfo = getGroupInfoFromDb(groupId);
        updateGroupName(groupId, name);
        if (groupInfo != null && isGroupPortraitExist(groupInfo.getPortraitUrl())) {
            Group group = new Group(groupId, name, Uri.parse(groupInfo.getPortraitUrl()));
            IMTask.IMKitApi.refreshGroupInfoCache(group);
        } else {
            if (groupInfo != null) {
                groupInfo.setName(name);
            }
            updateAndPostGroupInfo(groupId, groupInfo);
        }
        RceLog.i("WMMZITASK", "GroupTask-updateAndPostGroupName-postNameChangeEvent:" + name);
        EventBus.getDefault().post(new Event.GroupUpdateNameEvent(name));
    }

    /**
     * Refetches the group with members and puts the server's portrait URL straight into the IM kit
     * cache; a failure is only logged.
     */
    public void updateAndPostGroupPortrait(final String groupId) {
        RceLog.d(" updateAndPostGroupPortrait ", "group value:" + groupId);
        getGroupInfoFromServer(groupId, null, new Callback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo groupInfo) {
                Group group = new Group(groupId, groupInfo.getName(), Uri.parse(groupInfo.getPortraitUrl()));
                IMTask.IMKitApi.refreshGroupInfoCache(group);
                RceLog.d(" updateAndPostGroupPortrait success", "group value:" + groupInfo.toString());
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                RceLog.e("WMMZITASK", "updateGroupPortrait " + errorCode);
                RceLog.d(" updateAndPostGroupPortrait failed", "value:" + errorCode);
            }
        });
    }

    /**
     * getGroupInfoFromServer has already saved the whole row; manager_id is then written once more
     * from the same response before the event is posted.
     */
    private void getGroupManagerFromServer(final String groupId) {
        getGroupInfoFromServer(groupId, null, new Callback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo groupInfo) {
                updateGroupManagerToDb(groupInfo.getId(), groupInfo.getManagerId());
                EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(groupInfo, true));
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                RceLog.e("WMMZITASK", "getGroupManagerFromServer " + errorCode);
            }
        });
    }

    /**
     * Variant that lets the caller skip the member request.
     */
    private void updateAndPostGroupInfo(String groupId, boolean isRequestMembers, GroupInfo groupInfo) {
        updateAndPostGroupInfoBase(groupId, null, isRequestMembers, groupInfo);
    }

    /**
     * Variant that always asks for the member list.
     */
    private void updateAndPostGroupInfo(String groupId, GroupInfo groupInfo) {
        updateAndPostGroupInfoBase(groupId, null, true, groupInfo);
    }

    /**
     * With no GroupInfo, the group is fetched with version -1. Missing portraits are rebuilt, and
     * otherwise the IM kit cache gets the server's name and portrait. With a GroupInfo, no request
     * is made, and the portrait is rebuilt only when unusable; if it exists, nothing happens.
     */
    private void updateAndPostGroupInfoBase(final String groupId, final Message message, boolean isRequestMember,
            final GroupInfo groupInfo) {
        int version;
        if (groupInfo != null) {
            version = groupInfo.getVersion();
        } else {
            version = -1;
        }
        // The query map is sent only when groupInfo is null, so the request always carries version
        // "-1".
        Map<String, String> queries = new HashMap<>();
        queries.put("version", "" + version);
        RceLog.i("WMMZITASK", "updateAndPostGroupInfo : groupId = " + groupId + ", groupInfo = " + groupInfo
                + ", v1 = null, v2 = " + version);
        if (groupInfo == null) {
            getGroupInfoFromServer(groupId, queries, isRequestMember, new Callback<GroupInfo>() {
                @Override
                public void onSuccess(GroupInfo serverGroupInfo) {
                    if (!isGroupPortraitExist(serverGroupInfo.getPortraitUrl())) {
                        replaceGroupPortrait(serverGroupInfo);
                    } else {
                        Group group = new Group(groupId, serverGroupInfo.getName(), Uri.parse(serverGroupInfo.getPortraitUrl()));
                        IMTask.IMKitApi.refreshGroupInfoCache(group);
                    }
                }

                @Override
                public void onFail(RceErrorCode errorCode) {
                }
            });
        } else if (!isGroupPortraitExist(groupInfo.getPortraitUrl())) {
            replaceGroupPortrait(groupInfo);
        }
    }

    /**
     * One-shot sync. It needs the database, so it reports UNKNOWN without one. Otherwise it stores
     * the user type, reads the favourite version, fetches favourites since then and refetches each
     * returned group. The sync result is reported as soon as the list answers, without waiting for
     * the per-group fetches.
     */
    @Override
    public void onPrepareSyncData(UserType curUserType, final SyncDataResultCallback callback) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "onPrepareSyncData db is not init");
            taskDispatcher.handleSyncResult(callback, this, 0L, RceErrorCode.UNKNOWN);
            return;
        }
        this.curUserType = curUserType;
        // The version table entry for FAV_GROUP becomes the starting point for this and later
        // favourite refreshes.
        favGroupVersion = VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.FAV_GROUP);
        getFavGroupsFromServer(favGroupVersion,new Callback<List<FavGroupInfo>>() {
            @Override
            public void onSuccess(List<FavGroupInfo> favGroupInfos) {
                if (favGroupInfos != null) {
                    RceLog.d("WMMZITASK", "getFavGroups : favGroupSize = " + favGroupInfos.size());
                    for (FavGroupInfo groupInfo : favGroupInfos) {
                        // 刷新收藏中的群信息并更新数据库
                        getGroupInfoFromServer(groupInfo.getId(), null, null);
                    }
                }
                // 以获取群成功作为初始化完成的标志
                taskDispatcher.handleSyncResult(callback, GroupTask.this, favGroupVersion, RceErrorCode.SUCCESS);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                RceLog.w("WMMZITASK", "FavGroups : " + errorCode);
                // 以获取群信息失败，则本地数据可能不完整，以此作为初始化完成的标志
                taskDispatcher.handleSyncResult(callback, GroupTask.this, favGroupVersion, errorCode);
            }
        });
        // Starts right after the favourite request is sent, not after it answers, so both
        // refreshes run at the same time.
        syncLocalGroupInfo();
    }

    /**
     * The group type is sent as the CUSTOM ordinal. On success the new group is fetched into the
     * local tables, and the caller gets the new id without waiting for that fetch.
     */
    public void createGroup(final String groupName, final String portraitUrl, List<String> memberIds, final SimpleResultCallback<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", groupName);
        params.put("portrait_url", portraitUrl);
        params.put("member_ids", memberIds);
        params.put("type", GroupInfo.GroupType.CUSTOM.ordinal());
        taskDispatcher.getHttpClientHelper().post(GROUP_CREATE, params, new HttpClientHelper.Callback<CreateGroupResultInfo>() {
            @Override
            public void onSuccess(CreateGroupResultInfo info) {
                String groupId = info.getId();
                // 抓取新创建的群的相关信息并更新数据库
	            getGroupInfoFromServer(groupId, null, null);
                if (callback != null) {
                    callback.onSuccess(groupId);
                }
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
     * The callback is told first; then the favourite and t_group rows are removed locally.
     */
    public void deleteGroup(final String groupId, final BooleanResultCallback callback) {
        String path = String.format(GROUP_DELETE, groupId);
        taskDispatcher.getHttpClientHelper().delete(path, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }

                removeFavGroupFromDb(groupId);
                removeGroupFromDb(groupId);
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
     * Same order as deleteGroup: callback first, then the local favourite and group rows are
     * deleted.
     */
    public void quitGroup(final String groupId, final BooleanResultCallback callback) {
        String path = String.format(GROUP_QUIT, groupId);
        taskDispatcher.getHttpClientHelper().post(path, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }

                removeFavGroupFromDb(groupId);
                removeGroupFromDb(groupId);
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
     * Runs on the work handler. A local row (with members) answers immediately on that thread; a
     * miss falls back to the server, which also fetches members and saves both, and answers on the
     * HTTP callback thread.
     */
    public void getGroupInfo(final String groupId, final Callback<GroupInfo> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                GroupInfo groupInfo = getGroupInfoFromDb(groupId);
				RceLog.i("WMMZITASK", "groupInfoProvider: getGroupInfo:" + groupId + ", dbIsNull " + (groupInfo == null));
                if (groupInfo == null) {
                    getGroupInfoFromServer(groupId, null, callback);
                } else {
                    if (callback != null) {
                        callback.onSuccess(groupInfo);
	                    RceLog.i("WMMZITASK", "groupInfoProvider: getGroupInfo:" + groupId + ", data:" + groupInfo.toString());

                    }
                }
            }
        });
    }

    /**
     * 1、获取不到群组信息时，尝试从本地获取群组信息作退化处理
     * **/
	public void getGroupInfoFromServerOrDb(final String groupId, final Callback<GroupInfo> callback)
	{
		// Failures are never reported as failures: on a server error the local row is returned
		// through onSuccess instead, and that value is null when no row exists.
		ThreadManager.getInstance().runOnWorkThread(new Runnable() {
			@Override
			public void run() {
				getGroupInfoFromServer(groupId, null, new Callback<GroupInfo>() {
					@Override
					public void onSuccess(GroupInfo groupInfo) {
						if(callback != null){
							callback.onSuccess(groupInfo);
						}
					}

					@Override
					public void onFail(RceErrorCode errorCode) {
						GroupInfo groupInfo = getGroupInfoFromDb(groupId);
						if(callback != null){
							callback.onSuccess(groupInfo);
						}
					}
				});
			}
		});
	}

    /**
     * Counts this group's member rows; 0 when the group has none or there is no database.
     */
    private int getGroupMemberCount(final String groupId) {
        int memberCount = 0;
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "getGroupMemberCount db is not init");
            return memberCount;
        }
        String query = "select count(*) as m_count from t_group_member where group_id = ?";
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{groupId});
        if (cursor.moveToFirst()) {
            memberCount = cursor.getInt(cursor.getColumnIndex("m_count"));
        }
        cursor.close();
        return memberCount;
    }

    /**
     * Reads the nine member rows with the highest _id and reports whether any of them is in
     * memberIds; an empty memberIds gives false.
     */
    private boolean containsIn9GroupMemberIds(final String groupId, List<String> memberIds) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "containsIn9GroupMemberIds db is not init");
            return false;
        }
        // After a server fetch, rows are inserted from the reversed list, so the highest _id
        // belongs to the server's first members. Server order [a..l] is stored l..a, and this
        // query returns a..i, the same nine that generateAndRefreshGroupPortrait picks when it
        // reverses the list back.
        String query = "select staff_id from t_group_member where group_id = ? order by _id desc limit 9";
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{groupId});
        List<String> staffs = new ArrayList<>();
        while (cursor.moveToNext()) {
            staffs.add(cursor.getString(cursor.getColumnIndex("staff_id")));
        }
        boolean isContains = false;
        for (String staff : staffs) {
            if (memberIds.contains(staff)) {
                isContains = true;
                break;
            }
        }
        cursor.close();

        return isContains;
    }

    /**
     * Sends a GET to the join-status path for the group and passes the result or error straight
     * through.
     */
    public void getGroupJoinStatus(final String groupId, final Callback<List<GroupJoinStatusInfo>> callback) {
        String path = String.format(GROUP_JOIN_STATUS, groupId);
        taskDispatcher.getHttpClientHelper().get(path, new HttpClientHelper.Callback<List<GroupJoinStatusInfo>>() {
            @Override
            public void onSuccess(List<GroupJoinStatusInfo> groupJoinStatusList) {
                if (callback != null) {
                    callback.onSuccess(groupJoinStatusList);
                }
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
     * Convenience form that always requests members too.
     */
    public void getGroupInfoFromServer(final String groupId, Map<String, String> queries, final Callback<GroupInfo> callback) {
		getGroupInfoFromServer(groupId, queries, true, callback);
    }

    /**
     * Central refresh path. The group row is saved first; then, if requested, the member list is
     * fetched and attached before the callback runs. The group-type map is rebuilt after every
     * successful group response.
     */
    public void getGroupInfoFromServer(final String groupId, Map<String, String> queries, final boolean isRequestMembers, final Callback<GroupInfo> callback) {
        String path = String.format(GROUP_INFO, groupId);

        taskDispatcher.getHttpClientHelper().get(path, queries, new HttpClientHelper.Callback<GroupInfo>() {
            @Override
            public void onSuccess(final GroupInfo baseData) {
	            RceLog.i("WMMZITASK", "groupInfoProvider: getGroupInfoFromServer:" + groupId + ", data:" + baseData.toString());
                // A group in removedGroupIdArray is skipped, so a reply for a group the user
                // dismissed does not recreate its row.
                if (!removedGroupIdArray.contains(baseData.getId()))
                    saveGroupInfoToDb(baseData);
                // The row is already saved by this point, so t_group is updated even if the member
                // request then fails.
                if (isRequestMembers) {
	                getGroupMembersFromServer(groupId, new Callback<List<GroupMemberInfo>>() {
		                @Override
		                public void onSuccess(List<GroupMemberInfo> groupMemberInfos) {
			                baseData.setMembers(groupMemberInfos);
			                if (callback != null) {
				                callback.onSuccess(baseData);
			                }
		                }
		                @Override
		                public void onFail(RceErrorCode errorCode) {
			                if (callback != null) {
				                callback.onFail(errorCode);
			                }
                            // Besides reporting the failure, a GROUP_MEMBER_NOT_FOUND answer
                            // broadcasts the sentinel BE_KICKED_FROM_GROUP event so screens can
                            // react to losing membership.
                            if(errorCode.getValue() == RceErrorCode.GROUP_MEMBER_NOT_FOUND.getValue()){
                                GroupInfo groupInfo = new GroupInfo();
                                groupInfo.setId(BE_KICKED_FROM_GROUP);
                                EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(groupInfo));

                            }
		                }
	                });
                }
				else{
					if (callback != null) {
						callback.onSuccess(baseData);
					}
				}
                // Runs right after the member request is sent, not after it answers, and rescans
                // all of t_group each time.
                initGroupTypeMap();
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
	            RceLog.i("WMMZITASK", "groupInfoProvider: getGroupInfoFromServer onFail:" + groupId + ", error:" + errorCode);
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Reads the given ids with their members on the work handler; with a null callback nothing is
     * scheduled.
     */
    public void getGroupInfosFromDb(final List<String> groupId, final Callback<List<GroupInfo>> callback) {
        if (callback != null) {
            taskDispatcher.getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    List<GroupInfo> groupInfos = getGroupInfosFromDb(groupId, true);
                    callback.onSuccess(groupInfos);
                }
            });
        }
    }

    /**
     * Same as getGroupInfosFromDb but without members, saving one query per group.
     */
    public void getGroupBaseInfosFromDb(final List<String> groupId, final Callback<List<GroupInfo>> callback) {
        if (callback != null) {
            taskDispatcher.getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
	                List<GroupInfo> groupInfos = getGroupInfosFromDb(groupId, false);
	                callback.onSuccess(groupInfos);
                }
            });
        }
    }

    /**
     * Every local group is refreshed from the server, sending its stored version. The
     * uid-to-version map is built and the cursor closed before any request starts. Each refresh
     * also fetches members.
     */
    private void syncLocalGroupInfo() {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "syncLocalGroupInfo db is not init");
            return;
        }

        String query = "select uid, version from t_group";
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        Map<String, Integer> versionMap = new HashMap<>();
        while (cursor.moveToNext()) {
            String groupId = cursor.getString(cursor.getColumnIndex("uid"));
            int version = cursor.getInt(cursor.getColumnIndex("version"));
            versionMap.put(groupId, version);
        }
        cursor.close();

        List<String> groupIds = new ArrayList<>(versionMap.keySet());
        for (String groupId : groupIds) {
            Map<String, String> queries = new HashMap<>();
            String version = versionMap.get(groupId) + "";
            queries.put("version", version);
            RceLog.d("WMMZITASK", "syncLocalGroupInfo : " + groupId + ", " + version);
            getGroupInfoFromServer(groupId, queries, null);
        }
    }

    /**
     * Adds or overwrites an entry for every t_group row; groups deleted from the table keep their
     * old entries.
     */
    public void initGroupTypeMap(){
        if (taskDispatcher == null || taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "syncLocalGroupInfo db is not init");
            return;
        }

        String query = "SELECT * FROM t_group";
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            String groupId = cursor.getString(cursor.getColumnIndex("uid"));
            GroupInfo.GroupType groupType = GroupInfo.GroupType.valueOf(cursor.getInt(cursor.getColumnIndex("type")));
            groupTypeMap.put(groupId,groupType);
        }

        cursor.close();
    }

    /**
     * Stored in t_group.group_status. NORMAL is 0 and DISMISS is 2.
     */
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
         * Unknown values fall back to NORMAL; for example 1 and 3 both decode as NORMAL.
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
     * Returns 0 both when there is no database and when the group has no local row.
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
     * Wraps the list reader for one id; null when the group is not stored.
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

    /**
     * An empty or null id list returns an empty list before the database is touched. There is no
     * ORDER BY, so the result order need not follow the input order, and an id listed twice still
     * yields one row.
     */
    private List<GroupInfo> getGroupInfosFromDb(List<String> groupIds, boolean withMember) {

        List<GroupInfo> result = new ArrayList<>();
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
        String placeholders = "(";
        // One bound placeholder per id: three ids give "(?,?,?)", and the ids are passed as
        // arguments in the same order.
        for(int i = 0; i < groupIds.size(); i++) {
            if(i > 0) {
                placeholders += ",";
            }
            placeholders += "?";
        }
        placeholders = placeholders + ")";
        sql = sql + placeholders;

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

            // Stored integers are decoded through the enums' valueOf(int), which fall back to
            // MUTE_OFF, VERIFY_OFF and NORMAL for unknown values.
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

            // With members requested, each returned group runs one more member query.
            if (withMember) {
                groupInfo.setMembers(getGroupMembersFromDb(groupInfo.getId()));
            }
            result.add(groupInfo);
        }

        cursor.close();

        return result;

    }


    /**
     * Writes all twenty columns in one statement inside its own transaction, replacing the stored
     * row when the insert hits a uniqueness conflict. The type is stored as its ordinal, and the
     * enums as their values.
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
        // The initial and full pinyin forms of the name are stored next to it, so the name search
        // can match them with LIKE.
        statement.bindString(14, SearchUtils.initialSearchableString(groupInfo.getName()));
        statement.bindString(15, SearchUtils.fullSearchableString(groupInfo.getName()));
        statement.bindLong(16, groupInfo.getGroupMuteStatus().getValue());
        statement.bindLong(17, groupInfo.getJoinVerify().getValue());
        statement.bindLong(18, groupInfo.getGroupStatus().getValue());
        statement.bindLong(19, groupInfo.getPermissionLevelForInviteMember());
        statement.bindLong(20, groupInfo.getPermissionLevelForPublishNotice());

        statement.executeInsert();

        statement.close();

        db.setTransactionSuccessful();
        db.endTransaction();
    }



    /**
     * Writes the URL and the server's version together, so the stored version follows the portrait
     * change.
     */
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
     * Local-only rename. The public three-argument overload calls it after the server accepts the
     * new name.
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

    /**
     * Local-only write of is_mute, used after the server accepts a group-wide mute change.
     */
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
     * Sets the galias column of one member row; a missing row is not created.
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

    /**
     * Local-only write of is_verify.
     */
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


    /**
     * Local-only write of manager_id.
     */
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
     * Deletes only the t_group row; member and favourite rows are removed by their own methods.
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
     * The server rename comes first; the callback is told, and then the local name is updated,
     * only after the server accepts it.
     */
    public void updateGroupName(final String groupId,  final String name,
                                final BooleanResultCallback callback) {
        String path = String.format(GROUP_UPDATE_NAME, groupId);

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
     * An empty URL is ignored. Unlike updateGroupPortrait, the version column is left unchanged.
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
     * The server answers with the group's new version, which is stored together with the URL after
     * the callback is told.
     */
    public void updateGroupPortrait(final String groupId, final String groupPortraitUrl,
                                    final BooleanResultCallback callback) {
        String path = String.format(GROUP_UPDATE_PORTRAIT, groupId);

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


    /**
     * After the invite succeeds, the group is refetched with members before the caller hears back.
     * The result only says whether joining needs permission, and the portrait path runs only for
     * small groups.
     */
    public void addMemberToGroup(final String groupId, final List<String> memberIds,
                                 final SimpleResultCallback<GroupInviteInfo> callback) {

        String path = String.format(GROUP_INVITE, groupId);

        Map<String,Object> map = new HashMap<>();
        map.put("ids", memberIds);

        RceLog.d("WMMZITASK", "addMemberToGroup groupId = " + groupId);

        taskDispatcher.getHttpClientHelper().post(path, map, new HttpClientHelper.Callback<InternalGroupInviteInfo>() {
            @Override
            public void onSuccess(final InternalGroupInviteInfo gsonGroupInviteInfo) {
                RceLog.d("WMMZITASK", "addMemberToGroup onSuccess  memberIds =" + memberIds.toString());

                getGroupInfoFromServer(groupId, null, new Callback<GroupInfo>() {
                    @Override
                    public void onSuccess(GroupInfo groupInfo) {
                        GroupInviteInfo groupInviteInfo = new GroupInviteInfo();
                        // A zero flag means no join permission is needed; any other value means it
                        // is.
                        groupInviteInfo.setNeedJoinPermit(gsonGroupInviteInfo.getNeedJoniPermit() == 0 ? false : true);
                        if(callback != null) {
                            callback.onSuccess(groupInviteInfo);
                        }
                        if(groupInfo.getMembers() != null) {
                            int currentGroupMemberCount = groupInfo.getMembers().size();
                            // For example, 7 members after inviting 2 gives 7 < 9 and 5 < 9, so
                            // updateAndPostGroupInfo runs; it rebuilds the portrait only if the
                            // current one is unusable. At 10 members nothing happens.
                            if(currentGroupMemberCount < GROUP_PORTRAIT_COMPOSITE_MAX_NUMBER && ((currentGroupMemberCount - memberIds.size()) < GROUP_PORTRAIT_COMPOSITE_MAX_NUMBER )) {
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
     * The callback is told first; the group is then fetched into the local tables without a result
     * handler.
     */
    public void joinGroup(final String groupId, String joinInfo, final BooleanResultCallback callback) {
        String path = String.format(GROUP_JOIN, groupId);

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

    /**
     * Deletes the listed members of one group in a single transaction.
     */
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
        String placeholders = "(";
        int i = 0;
        // The do-while always writes at least one placeholder: ids [a, b] give "(?,?)", the group
        // id binds to 1, a to 2 and b to 3, while an empty list still gives "(?)".
        do {
            placeholders += "?";
            i++;
            if(i < ids.size()) {
                placeholders += ",";
            }
        }while (i < ids.size());

        placeholders = placeholders + ")";

        sql += placeholders;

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

    /**
     * Removes every member row of the group in its own transaction.
     */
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
     * The caller is told as soon as the server accepts the removal; local refresh follows.
     */
    public void removeMemberFromGroup(final String groupId, final List<String> ids, final BooleanResultCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("ids", ids);

        String path = String.format(GROUP_REMOVE_MEMBER, groupId);

        taskDispatcher.getHttpClientHelper().post(path, map, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }

                // Must be computed before the rows are deleted, since it reads the nine newest
                // member rows that are about to go.
                final boolean  needupdate = containsIn9GroupMemberIds(groupId, ids);

                getGroupInfoFromServer(groupId, null, new Callback<GroupInfo>() {
                    @Override
                    public void onSuccess(GroupInfo groupInfo) {

                        if(needupdate && groupInfo.getMembers() != null) {
                            int currentGroupMemberCount = groupInfo.getMembers().size();
                            // For example, 6 members left after removing 2 from the nine newest
                            // gives 6 < 9 and 4 < 9, so updateAndPostGroupInfo runs; it rebuilds
                            // the portrait only if the current one is unusable.
                            if(currentGroupMemberCount < GROUP_PORTRAIT_COMPOSITE_MAX_NUMBER && ((currentGroupMemberCount - ids.size()) < GROUP_PORTRAIT_COMPOSITE_MAX_NUMBER )) {
                                updateAndPostGroupInfo(groupId,groupInfo);
                            }
                        }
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

    /**
     * Stored per member in t_group_member.mute_status. NORMAL is 0, MUTE_BLACKLIST 1 and
     * MUTE_WHITELIST 2.
     */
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
         * Unknown values fall back to NORMAL.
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
     * The server list is reversed in place. New people are added to t_staff, and the group's
     * member rows are replaced in that order. The callback then receives the same reversed list,
     * or null when the response has no data, in which case no table changes.
     */
    public void getGroupMembersFromServer(final String groupId, final Callback<List<GroupMemberInfo>> callback) {
        String path = String.format(GROUP_MEMBER_LIST, groupId);
        taskDispatcher.getHttpClientHelper().get(path, new HttpClientHelper.Callback<InternalGroupMemberListInfo>() {
            @Override
            public void onSuccess(InternalGroupMemberListInfo internalGroupMemberListInfo) {
                if (internalGroupMemberListInfo.getData() != null) {
                    Collections.reverse(internalGroupMemberListInfo.getData());
                    saveMemberListToDb(internalGroupMemberListInfo.getData());
                    saveGroupMemberListToDb(groupId, internalGroupMemberListInfo.getData());
                }
                // Visitors save the same people a second time; INSERT OR IGNORE leaves rows that
                // already exist unchanged.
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

    /**
     * Upserts the single member row. Visitors also copy mid into id and insert the staff row
     * before the callback runs.
     */
    public void getGroupMemberFromServer(final String groupId, final String memberId, final SimpleResultCallback<GroupSingleMemberInfo> callback){
        internalGetGroupMemberFromServer(groupId, memberId, new Callback<GroupSingleMemberInfo>() {
            @Override
            public void onSuccess(GroupSingleMemberInfo info) {
                if (info!=null){
                    saveGroupMemberToDb(groupId,info);
                }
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
     * Raw fetch with no local writes; the public methods decide what to store.
     */
    private void internalGetGroupMemberFromServer(final String groupId, final String memberId, final Callback<GroupSingleMemberInfo> callback) {
        String path = String.format(GROUP_MEMBER, groupId, memberId);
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
        // Only a non-empty nickname is stored and returned. Otherwise the callback gets
        // onSuccess(null), not a failure. For visitors the staff row is saved after the callback.
        internalGetGroupMemberFromServer(groupId, memberId, new Callback<GroupSingleMemberInfo>() {
            @Override
            public void onSuccess(GroupSingleMemberInfo groupMemberInfo) {
                if (null!=groupMemberInfo && !TextUtils.isEmpty(groupMemberInfo.getNickName())){
                    saveGroupMemberNickName2DB(groupId, memberId, groupMemberInfo.getNickName());
                    if (callback!=null){
                        callback.onSuccess(groupMemberInfo);
                    }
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

    /**
     * Updates an existing member row only; if the member is not stored for that group, nothing is
     * written.
     */
    public void saveGroupMemberNickName2DB(final String groupId, final String memberId, final String nickName) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "saveGroupMemberNickName2DB db is not init");
            return;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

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

    /**
     * All members are inserted in one transaction. INSERT OR IGNORE keeps existing staff rows as
     * they are, so only people new to t_staff are added, with a null mobile stored as "".
     */
    private void saveMemberListToDb(List<GroupMemberInfo> memberInfoList) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "saveMemberListToDb db is not init");
            return;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        String query = "INSERT OR IGNORE INTO t_staff" +
                "(uid, name, mobile, portrait_url, name_pinyin_initial, name_pinyin_full, user_type) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?)";
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(query);
        for (GroupMemberInfo memberInfo : memberInfoList) {
            statement.bindString(1, memberInfo.getMemberId());
            statement.bindString(2, memberInfo.getName());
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

    /**
     * Single-member form of saveMemberListToDb with the same ignore-on-conflict rule.
     */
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

    /**
     * Despite reading like a local lookup, this always goes to the server from the work handler,
     * storing the result as a side effect. A null callback sends no request at all.
     */
    public void getGroupMemberList(final String groupId, final SimpleResultCallback<List<GroupMemberInfo>> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                getGroupMembersFromServer(groupId, callback);
                }
            }
        });
    }

    /**
     * A null list returns before anything is cleared. Otherwise all rows of the group are deleted
     * first, in a separate transaction, and the list is inserted in order, so _id order follows
     * list order.
     */
    private void saveGroupMemberListToDb(String groupId, List<GroupMemberInfo> groupMemberInfoList) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "saveGroupMemberListToDb db is not init");
            return;
        }
        if (groupMemberInfoList == null) {
            return;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        clearGroupMemberFromDb(groupId);

        String query = "INSERT OR REPLACE INTO t_group_member" +
                "(group_id, staff_id, gorder, galias, create_dt, update_dt, mute_status) " +
                "VALUES(?, ?, ?, ?, ?, ?, ?)";

        SQLiteStatement statement = db.compileStatement(query);
        db.beginTransaction();
        for (GroupMemberInfo memberInfo : groupMemberInfoList) {
            // Bindings are cleared before each reuse of the compiled statement.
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

    /**
     * Upserts one member row with the same columns as the list writer.
     */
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
     * On the main thread the read moves to a worker; on any other thread it runs inline and the
     * callback fires on the caller's thread.
     */
    public void getGroupMembersFromDb(final String groupId, final SimpleResultCallback<List<GroupMemberInfo>> simpleResultCallback) {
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

    /**
     * Returns null, not an empty list, when the group has no rows or there is no database. Rows
     * are ordered by create_dt descending, then _id ascending. While reading, it pushes display
     * names into the IM kit cache.
     */
    public List<GroupMemberInfo> getGroupMembersFromDb(String groupId) {
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e("WMMZITASK", "getGroupMembersFromDb db is not init");
            return null;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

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
                // A non-empty staff alias is pushed as the member's display name in this group.
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("salias")))
                        && !cursor.getString(cursor.getColumnIndex("salias")).equals(groupMemberInfo.getAlias())) {
                    GroupUserInfo info =new GroupUserInfo(groupId,cursor.getString(cursor.getColumnIndex("staff_id")),cursor.getString(cursor.getColumnIndex("salias")));
                    IMTask.IMKitApi.refreshGroupUserInfoCache(info);
                }
                groupMemberInfo.setAlias(cursor.getString(cursor.getColumnIndex("salias")));
                groupMemberInfo.setNickName(cursor.getString(cursor.getColumnIndex("galias")));
                // The group nickname is pushed only when the staff has no alias, so an alias
                // always wins over the nickname.
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("galias"))) && TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("salias")))){
                    GroupUserInfo info =new GroupUserInfo(groupId,cursor.getString(cursor.getColumnIndex("staff_id")),cursor.getString(cursor.getColumnIndex("galias")));
                    IMTask.IMKitApi.refreshGroupUserInfoCache(info);
                }
                groupMemberInfo.setGroupMemberStatus(GroupMemberMuteStatus.valueOf(cursor.getInt(cursor.getColumnIndex("mute_status"))));
                groupMemberInfo.setOrder(cursor.getInt(cursor.getColumnIndex("gorder")));
                groupMemberInfo.setDepartPath(cursor.getString(cursor.getColumnIndex("depart_path")));
                groupMemberInfo.setDepartName(cursor.getString(cursor.getColumnIndex("dname")));
                // Only an executive level of exactly 1 counts as executive.
                groupMemberInfo.setExecutive(cursor.getInt(cursor.getColumnIndex("executive_level")) == 1);
                result.add(groupMemberInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Never returns null: with no database or no matching row it returns an empty GroupMemberInfo,
     * so callers test its fields, not the reference.
     */
    public GroupMemberInfo getGroupMemberFromDb(String groupId, String staffId) {
        GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e("WMMZITASK", "getGroupMemberFromDb db is not init");
            return groupMemberInfo;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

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

    /**
     * Fetches the full favourite list from the server each time, with no version, which also saves
     * it locally, then searches it linearly for the id; a null list means false.
     */
    public void isFavGroup(final String groupId, final SimpleResultCallback<Boolean> callback) {
        getFavGroupsFromServer(null, new SimpleResultCallback<List<FavGroupInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<FavGroupInfo> result) {
                boolean isFav = false;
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

    /**
     * Local-only read on the work handler.
     */
    public void getFavGroupList(final SimpleResultCallback<List<FavGroupInfo>> callback) {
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

    /**
     * Without a database it returns and never calls the callback. A null version sends no version
     * query. Returned rows are added or replaced and the new version is stored, while stored
     * favourites absent from the list are kept.
     */
    public void getFavGroupsFromServer(Long version, final Callback<List<FavGroupInfo>> callback) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "getFavGroupsFromServer db is not init");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        if (version != null) {
            params.put("version", version + "");
        }
        taskDispatcher.getHttpClientHelper().get(FAV_GROUP_LIST, params, new HttpClientHelper.Callback<InternalFavGroupListInfo>() {
            @Override
            public void onSuccess(InternalFavGroupListInfo internalFavGroupListInfo) {
                if (internalFavGroupListInfo != null) {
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

    /**
     * The LEFT JOIN keeps favourites whose group row is missing, and GROUP BY returns each
     * favourite once; rows are ordered by type descending, then create_dt descending.
     */
    private List<FavGroupInfo> getFavGroupListFromDb() {
        List<FavGroupInfo> infoList = new ArrayList<>();
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e("WMMZITASK", "getFavGroupListFromDb db is not init");
            return infoList;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        String sql = "SELECT t_fav_group.group_id,\n" +
                "       t_group.portrait_url,\n" +
                "       t_group.name,\n" +
                "       t_group.member_count,\n" +
                "       t_group.type,\n" +
                "       t_group.version\n" +
                "FROM t_fav_group\n" +
                "LEFT JOIN t_group ON t_group.uid = t_fav_group.group_id\n" +
                "GROUP BY t_fav_group.group_id\n" +
                "ORDER BY type DESC,create_dt DESC";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        while (cursor.moveToNext()) {
            FavGroupInfo info = new FavGroupInfo();
            info.setId(cursor.getString(cursor.getColumnIndex("group_id")));
            info.setPortraitUrl(cursor.getString(
                    cursor.getColumnIndex("portrait_url")));
            info.setName(cursor.getString(cursor.getColumnIndex("name")));
            info.setCount(cursor.getInt(cursor.getColumnIndex("member_count")));
            info.setType(GroupInfo.GroupType.valueOf(cursor.getInt(cursor.getColumnIndex("type"))));
            info.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            infoList.add(info);
        }
        cursor.close();
        return infoList;
    }

    /**
     * Saves the whole list in one transaction; existing favourite rows are replaced.
     */
    private void saveFavGroupToDb(List<FavGroupInfo> favGroupInfoList) {
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e("WMMZITASK", "saveFavGroupToDb db is not init");
            return ;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        String sql = "INSERT OR REPLACE INTO t_fav_group(group_id, create_dt, update_dt) VALUES(?,?,?)";
        SQLiteStatement statement = db.compileStatement(sql);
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

    /**
     * Stores only the group ids; the date columns are not written.
     */
    private void addFavGroupToDb(List<String> groupIds) {
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e("WMMZITASK", "addFavGroupToDb db is not init");
            return ;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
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

    /**
     * Deleting an id that is not stored is harmless.
     */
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
        // The local rows are added only after the server accepts the request, and before the
        // callback is told.
        Map<String, Object> payload = new HashMap<>();
        payload.put("ids", groupIds);
        taskDispatcher.getHttpClientHelper().post(FAV_GROUP_ADD, payload, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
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
        // Builds "/favgroups/" plus the id.
        String path = FAV_GROUP_DELETE + "/" + favGroupId;
        taskDispatcher.getHttpClientHelper().delete(path, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                if (null != callback) {
                    callback.onSuccess(true);
                }
                removeFavGroupFromDb(favGroupId);
            }

            @Override
            public void onFail(RceErrorCode code) {
                // GROUP_HAS_DELETED also removes the local favourite, yet the caller still gets
                // the failure.
                if (code.getValue() == RceErrorCode.GROUP_HAS_DELETED.getValue()) {
                    removeFavGroupFromDb(favGroupId);
                }
                if (null != callback) {
                    callback.onFail(code);
                }
            }
        });
    }

    /**
     * The notice is stored as Gson JSON in t_group.notice. A null notice becomes the text "null",
     * which getGroupNoticeFromDb reads back as null.
     */
    private void updateGroupNoticeToDb(String gid, GroupNoticeInfo groupNoticeInfo) {
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e("WMMZITASK", "updateGroupNoticeToDb db is not init");
            return ;
        }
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

    /**
     * Returns null when no database, no row or a stored "null" exists. With several rows the last
     * one read wins.
     */
    public GroupNoticeInfo getGroupNoticeFromDb(String groupId) {
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e("WMMZITASK", "getGroupNoticeFromDb db is not init");
            return null;
        }
        String jsonInfo = null;
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        String sql = "SELECT notice FROM t_group where uid = ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{groupId});
        while (cursor.moveToNext()) {
            jsonInfo = cursor.getString(cursor.getColumnIndex("notice"));
        }
        cursor.close();
        return new Gson().fromJson(jsonInfo, GroupNoticeInfo.class);
    }

    /**
     * The caller is told first; the notice is then stored as JSON on the group row.
     */
    public void getGroupNotice(final String gid,
                               final SimpleResultCallback<GroupNoticeInfo> callback) {
        String path = String.format(GROUP_GET_NOTICE, gid);
        taskDispatcher.getHttpClientHelper().get(path, new HttpClientHelper.Callback<GroupNoticeInfo>() {
            @Override
            public void onSuccess(GroupNoticeInfo result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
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

    /**
     * Server-only; the local notice stays as it is until getGroupNotice is called.
     */
    public void publishGroupNotice(String gid, String title, String content, final BooleanResultCallback callback) {
        String path = String.format(GROUP_NOTICE_PUBLISH, gid);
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

    /**
     * After the server clears the notice, the stored value becomes the text "null" and only then
     * is the callback told.
     */
    public void clearGroupNotice(final String gid, final BooleanResultCallback callback) {
        String path = String.format(GROUP_CLEAR_NOTICE, gid);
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

    /**
     * No local write here; the local manager_id changes only through the
     * ACTION_UPDATE_GROUP_MANAGER handling in onInit.
     */
    public void transferGroupManager(String gid, String newManagerId,
                                     final BooleanResultCallback callback) {
        String path = String.format(GROUP_TRANSFER_OWNER, gid);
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

    /**
     * The keyword is sent as a one-item list, and the search is limited to the current user's
     * company when the cached staff info has one.
     */
    public void searchGroupFromServer(final String keyword,
                                      final SimpleResultCallback<List<SearchGroupInfo>> callback) {
        String path = GROUP_SEARCH;
        Map<String, Object> payload = new HashMap<>();
        List<String> keywordList = new ArrayList<>();
        keywordList.add(keyword);
        payload.put("keywords", keywordList);
        if (null != CacheTask.getInstance().getMyStaffInfo() &&
                null != CacheTask.getInstance().getMyStaffInfo().getCompanyId()) {
            List<String> nsUids = new ArrayList<>();
            nsUids.add(CacheTask.getInstance().getMyStaffInfo().getCompanyId());
            payload.put("orgUids", nsUids);
        }
        taskDispatcher.getHttpClientHelper().post(path, payload, new HttpClientHelper.Callback<List<SearchGroupKeywordRepo>>() {
            @Override
            public void onSuccess(final List<SearchGroupKeywordRepo> searchGroupKeywordRepos) {
                if (null != callback) {
                    convertSearchGroupInfoFromSearchKeywordRepo(searchGroupKeywordRepos, callback);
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

    /**
     * Builds results from server hits, then looks up each group to fill its type and member count.
     * The result is delivered once every lookup has answered; failed lookups are left out, and
     * list order follows completion order.
     */
    private void convertSearchGroupInfoFromSearchKeywordRepo(final List<SearchGroupKeywordRepo> searchGroupKeywordRepos,
                                                             final SimpleResultCallback<List<SearchGroupInfo>> callback) {
        final List<SearchGroupInfo> infoList = new ArrayList<>();
        final CountDownLatch searchGroupCountDownLatch = new CountDownLatch(searchGroupKeywordRepos.size());
        // An empty hit list answers at once, since a zero-count latch would never be counted down
        // by a lookup.
        if (searchGroupKeywordRepos.isEmpty()) {
            callback.onSuccess(infoList);
            return;
        }
        for (final SearchGroupKeywordRepo keywordRepo : searchGroupKeywordRepos) {
            final SearchGroupInfo info = new SearchGroupInfo();
            info.setId(keywordRepo.getId());
            info.setGroupName(keywordRepo.getName());
            info.setGroupPortraitUrl(keywordRepo.getPortraitUrl());
            SearchUtils.Range range = SearchUtils.rangeOfKeyword(keywordRepo.getName(),
                    keywordRepo.getKeyword());
            if (null != range) {
                info.setGroupNameMatchStart(range.getStart());
                // The stored end is one past range.getEnd(): a match from 2 to 4 is stored as
                // start 2, end 5.
                info.setGroupNameMatchEnd(range.getEnd() + 1);
            }
            // the result is delivered once every group lookup has finished
            getGroupInfo(keywordRepo.getId(), new Callback<GroupInfo>() {
                @Override
                public void onSuccess(GroupInfo groupInfo) {
                    // Adding, counting down and the zero check run under one lock, so exactly one
                    // callback sees the count reach zero. For example, with three hits and one
                    // failure, a list of two is delivered by the third callback.
                    synchronized (searchGroupCountDownLatch) {
                        info.setType(groupInfo.getType().ordinal());
                        List<GroupMemberInfo> groupMemberInfoList = groupInfo.getMembers();
                        info.setMemberCnt(null == groupMemberInfoList ? 0 : groupMemberInfoList.size());
                        infoList.add(info);
                        searchGroupCountDownLatch.countDown();
                        if (searchGroupCountDownLatch.getCount() == 0) {
                            callback.onSuccess(infoList);
                        }
                    }
                }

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

    /**
     * Searches all local groups by name.
     */
    public void searchGroupFromDb(final String keyword, final SimpleResultCallback<List<SearchGroupInfo>> callback) {
        searchGroupFromDb(keyword, false, callback);
    }

    /**
     * Optionally limits the search to favourite groups.
     */
    public void searchGroupFromDb(final String keyword, final boolean onlySearchFavGroup,
                                  final SimpleResultCallback<List<SearchGroupInfo>> callback) {
        searchGroupFromDb(keyword, null, onlySearchFavGroup, callback);
    }

    /**
     * Runs the local search on the work handler; with a null callback nothing is searched.
     */
    public void searchGroupFromDb(final String keyword, final List<String> groupIds, final boolean onlySearchFavGroup,
                                  final SimpleResultCallback<List<SearchGroupInfo>> callback) {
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

    /**
     * Only the name search runs here, and the groupIds list reaches it as an exclusion list, so
     * those groups are left out of the results.
     */
    private List<SearchGroupInfo> searchGroupFromDb(String keyword,
                                                    List<String> groupIds,
                                                    boolean onlySearchFavGroup) {
        return searchGroupByGroupNameFromDb(keyword, groupIds, onlySearchFavGroup);
    }

    /**
     * Finds groups that contain a member whose name, alias or their pinyin forms match the
     * keyword. Each match lists the matching members, and empty or fully escaped-away keywords
     * give an empty list.
     */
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

        // Restricts results to groups in t_fav_group.
        if (onlySearchFavGroup) {
            sql += " AND t_group.uid IN (SELECT t_fav_group.group_id FROM t_fav_group) ";
        }
        // 只在群组内搜索
        if (null != groupIds && groupIds.size()> 0) {
            String groupIdsStr = " AND t_group.uid IN ( ";
            for (int i = 0; i < groupIds.size(); ++i) {
                // Ids are placed inside SQL string literals, with single quotes doubled: "a'b"
                // becomes 'a''b'.
                String groupId = groupIds.get(i).replace("'", "''");
                if (i !=groupIds.size() - 1) {
                    groupIdsStr += "'" + groupId + "',";
                } else {
                    groupIdsStr += "'" + groupId + "'";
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
        Cursor cursor = db.rawQuery(sql, null);

        // rows are grouped by group uid; further matching members are appended to the current group
        Set<String> uidSet = new HashSet<>();
        while (cursor.moveToNext()) {
            // Columns are read by position in the SELECT list: 0 is the group uid, 5 the staff
            // name and 6 the staff alias.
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

            // A match start of -1 is rewritten to -2, for the name and the alias separately.
            if (-1 == searchStaffInfo.getNameMatchStart()) {
                searchStaffInfo.setNameMatchStart(-2);
            }
            if (-1 == searchStaffInfo.getAliasMatchStart()) {
                searchStaffInfo.setAliasMatchStart(-2);
            }

            // The ORDER BY sorts by full pinyin, then uid, which places rows of one group next to
            // each other, so the most recently created groupInfo is the one a repeated uid belongs
            // to.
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

        /**
         * Value stored in t_group.is_mute.
         */
        private int mValue;

        GroupMuteStatus(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Unknown values fall back to MUTE_OFF.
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

        /**
         * Value stored in t_group.is_verify and sent as need_join_permit.
         */
        private int mValue;

        GroupJoinVerify(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Unknown values fall back to VERIFY_OFF.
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

        /**
         * Sent as the approve_status string by groupJoinApproveOperation.
         */
        private int mValue;

        GroupApproveOperation(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Unknown values fall back to PASS; for example 3 decodes as PASS.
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

    /**
     * Matches the keyword against the group name, its pinyin initials and its full pinyin. It can
     * limit results to favourites and exclude listed ids, and returns one entry per group with an
     * empty member list.
     */
    private List<SearchGroupInfo> searchGroupByGroupNameFromDb(String keyword, List<String> unNeedSearchGroupIds, boolean isFavGroup) {
        List<SearchGroupInfo> list = new ArrayList<>();
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "searchGroupByGroupNameFromDb db is not init");
            return list;
        }
        if (TextUtils.isEmpty(keyword)) {
            return  list;
        }
        String escapedKeyword = DbHelper.sqliteEscape(keyword);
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

        // Restricts results to groups in t_fav_group.
        if (isFavGroup) {
            sql += " AND t_group.uid IN (SELECT t_fav_group.group_id FROM t_fav_group) ";
        }

        if (unNeedSearchGroupIds != null && unNeedSearchGroupIds.size() > 0) {
            String unNeedSearchArrayStr = " AND t_group.uid NOT IN ( ";
            // Commas are placed between items only, with none after the last. For example, ids a
            // and b give " AND t_group.uid NOT IN ( 'a','b' ) ".
            for (int i = 0; i < unNeedSearchGroupIds.size(); i++) {
                // quotes are doubled so an id cannot break out of the SQL literal
                String groupId = String.valueOf(unNeedSearchGroupIds.get(i)).replace("'", "''");
                if (i != unNeedSearchGroupIds.size() - 1) {
                    unNeedSearchArrayStr = unNeedSearchArrayStr + "'" + groupId + "',";
                    continue;
                }
                unNeedSearchArrayStr = unNeedSearchArrayStr + "'" + groupId + "'" ;
            }
            unNeedSearchArrayStr += " ) ";

            sql = sql + unNeedSearchArrayStr;
        }

        // GROUP BY keeps one row per group, and the order is full pinyin with the '|' characters
        // removed, then uid.
        sql = sql + " GROUP BY t_group.uid " + "ORDER BY full asc, t_group.uid asc";

        // Every '?' becomes the escaped keyword: "ab" gives name LIKE '%ab%' and pinyin_full LIKE
        // '%$ab%'.
        sql = sql.replace("?", escapedKeyword);

        Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(sql , null);

        while (cursor.moveToNext()) {
            SearchGroupInfo searchGroupInfo = new SearchGroupInfo();
            searchGroupInfo.setId(cursor.getString(0));
            searchGroupInfo.setGroupPortraitUrl(cursor.getString(1));
            searchGroupInfo.setGroupName(cursor.getString(2));
            SearchUtils.Range range = SearchUtils.rangeOfKeyword(cursor.getString(2), keyword);
            if (range != null) {
                searchGroupInfo.setGroupNameMatchStart(range.getStart());
                searchGroupInfo.setGroupNameMatchEnd(range.getEnd() + 1);
            }
            searchGroupInfo.setType(cursor.getInt(3));
            searchGroupInfo.setMemberCnt(cursor.getInt(4));
            list.add(searchGroupInfo);

            // Name matches carry an empty member list, so callers can treat every result the same
            // way.
            List<GroupMemberInfo> memberList = new ArrayList<>();
            searchGroupInfo.setMatchMemberList(memberList);
        }
        cursor.close();
        return  list;
    }

    /**
     * Without a database the callback is never called. An empty userId answers false at once on
     * the caller's thread, and other checks run on the work handler.
     */
    public void isMemberInGroup(final String groupId, final String userId, final BooleanResultCallback callback) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "isMemberInGroup db is not init");
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onSuccess(false);
            }
            return;
        }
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

    /**
     * Counts how many of the given ids have a member row in the group. An empty list answers 0 at
     * once, and without a database the callback is never called.
     */
    public void membersCountInGroup(final String groupId, final List<String> idList, final SimpleResultCallback<Integer> callback) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "membersCountInGroup db is not init");
            return;
        }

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
                // Builds a quoted list with single quotes doubled: ["a", "b'c"] becomes
                // ('a','b''c'). An id given twice still matches its row only once.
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
     * Public cap on avatars per composite portrait.
     */
    public static final int MAX_GROUP_PORTRAIT_COUNT = 9;

    /**
     * Empty members fail with GROUP_MEMBER_NOT_FOUND. Otherwise up to nine member avatars are
     * combined into an image; its file URI is saved to t_group, given to the callback and pushed
     * to the IM kit cache. Assembly errors are reported as NETWORK_ERROR.
     */
    public void generateAndRefreshGroupPortrait(final GroupInfo groupInfo, final SimpleResultCallback<Uri> callback) {
        RceLog.i("WMMZITASK", "generateAndRefreshGroupPortrait :" + groupInfo.getId());
        if (groupInfo.getMembers() == null || groupInfo.getMembers().size() == 0) {
            if (callback != null) {
                callback.onFail(RceErrorCode.GROUP_MEMBER_NOT_FOUND);
            }
            RceLog.e("WMMZITASK", "group member empty : " + groupInfo.getId());
            return;
        }
        List<UserInfo> userInfoList = new ArrayList<>();

        int count = 0;
        // Reverses the caller's member list in place; a list that arrived reversed from
        // getGroupMembersFromServer is back in server order, so the first nine taken are the
        // server's first nine.
        Collections.reverse(groupInfo.getMembers());
        for(GroupMemberInfo member : groupInfo.getMembers()) {
            // A member without a portrait URL gets a null Uri.
            UserInfo userInfo = new UserInfo(member.getMemberId(), member.getName(), TextUtils.isEmpty(member.getPortraitUrl()) ? null: Uri.parse(member.getPortraitUrl()));
            userInfoList.add(userInfo);
            count ++;
            if (count >= MAX_GROUP_PORTRAIT_COUNT) {
                break;
            }
        }

        // Converts the 75 dp edge to pixels for the current screen density.
        int portraitSizePx = PortraitUtils.dip2px(context, GROUP_PORTRAIT_SIZE);

        PortraitUtils.getInstance().assembleAvatar(groupInfo.getId(), portraitSizePx, new PortraitUtils.CreatePortraitCallback() {

            @Override
            public void onCreated(Bitmap bitmap, File local) {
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
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }
        }, userInfoList);

    }

    /**
     * Loads the group (local first, server on a miss). An unusable portrait is rebuilt; a usable
     * one is returned as is and pushed to the IM kit cache.
     */
    public void generateAndRefreshGroupPortrait(final String groupId, final SimpleResultCallback<Uri> callback) {
        getGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(final GroupInfo groupInfo) {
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
     * observerList is created in onInit, so this must not be called before it.
     */
    public void addGroupActionObserver(GroupActionObserver observer) {
        this.observerList.add(observer);
    }

    public void removeGroupActionObserver(GroupActionObserver observer) {
        this.observerList.remove(observer);
    }

    /**
     * Returns the first member whose id equals adminId; an empty id returns null without scanning.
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

    /**
     * The path names the current user, so only the caller's own alias in the group changes; the
     * local galias is updated after the callback.
     */
    public void updateGroupAliasToServer(final String alias, final String groupId,
                                         final BooleanResultCallback callback) {
        String url = String.format(GROUP_UPDATE_ALIAS,
                groupId,
                IMTask.IMKitApi.getCurrentUserId());
        Map<String, Object> params = new HashMap<>();
        params.put("alias", alias);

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
        // Sends a DELETE to the same path used for setting the alias, then stores an empty alias
        // locally.
        String url = String.format(GROUP_UPDATE_ALIAS,
                groupId,
                IMTask.IMKitApi.getCurrentUserId());

        taskDispatcher.getHttpClientHelper().delete(url, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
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
        // The template has one %s, and String.format ignores the extra user-id argument, so only
        // the group id reaches the path.
        String url = String.format(GROUP_SET_ALL_MUTE_STATUS,
                groupId,
                RongIM.getInstance().getCurrentUserId());
        Map<String, Object> params = new HashMap<>();
        params.put("mute_status", muteStatus.getValue());

        taskDispatcher.getHttpClientHelper().post(url, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                // The local is_mute is written before the caller is told, so a caller reading the
                // database in the callback sees the new value.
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
     * Sends a JSON body of the form {"data": [{"member_id": ..., "mute_status": ...}]}. An empty
     * or null list sends "{}". On success the group is refetched with members before the callback
     * runs, and a failed refetch is reported as a failure.
     */
    public void setMembersMuteStatus(final String groupId, ArrayList<GroupMemberMuteInfo> memberMuteList, final BooleanResultCallback callback) {
        String url = String.format(GROUP_SET_MEMBER_MUTE_STATUS,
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

    public void setOperationGroupOwnerOnly(String groupId , boolean isOnlyOwner, final BooleanResultCallback callback) {
        // Both levels are 1 when owner-only is requested and 7 otherwise, so
        // checkIfManagerOnlyEnabled reads true after setOperationGroupOwnerOnly(true).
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
     * Sends only the need_join_permit key; other permissions are left unchanged.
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
     * The callback is called without a null check, so callers must pass one.
     */
    private void setGroupPermission(String groupId, GroupPermissionParams params, final BooleanResultCallback callback) {
        String url = String.format(GROUP_UPDATE_PERMISSION,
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

    /**
     * Passes the server's unread count, or the error, straight to the caller.
     */
    public void getJoinReceiverUnreadCount(final SimpleResultCallback<Integer> simpleResultCallback) {
        taskDispatcher.getHttpClientHelper()
                .get(GROUP_JOIN_RECEIVER_UNREAD_COUNT, new HttpClientHelper.Callback<InternalGroupUnreadCountInfo>() {
                    @Override
                    public void onSuccess(InternalGroupUnreadCountInfo internalGroupUnreadCountInfo) {
                        if (simpleResultCallback != null) {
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

    /**
     * Returns the server's join-request list as is; nothing is stored locally.
     */
    public void getGroupJoinApprovalList(final SimpleResultCallback<List<GroupJoinApprovalInfo>> simpleResultCallback) {
        taskDispatcher.getHttpClientHelper()
                .get(GROUP_GET_RECEIVERS, new HttpClientHelper.Callback<List<GroupJoinApprovalInfo>>() {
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

    /**
     * The operation is sent as a string: "1" for PASS, "5" for REMOVE.
     */
    public void groupJoinApproveOperation(String groupId, String userId, GroupApproveOperation groupApproveOperation, final BooleanResultCallback booleanResultCallback) {
        String url = String.format(GROUP_PASS_APPROVAL,
                groupId,
                userId);
        Map<String, Object> params = new HashMap<>();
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

    /**
     * Server-only; the callback is told whether the unread count was cleared.
     */
    public void clearApprovalUnreadCount(final BooleanResultCallback simpleResultCallback) {
        String url = GROUP_CLEAR_APPROVE_UNREAD_COUNT;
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
     * Server-only; clears the approval list and reports the outcome.
     */
    public void clearAllApprovalList(final BooleanResultCallback simpleResultCallback) {
        String url = GROUP_CLEAR_APPROVAL_LIST;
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
     * Holds only the keys set through the Builder, so a request changes just those permissions.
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

            /**
             * The built object keeps the builder's own map, not a copy, so calling a setter after
             * build also changes the built params.
             */
            public GroupPermissionParams build() {
                GroupPermissionParams groupPermissionParams = new GroupPermissionParams();
                groupPermissionParams.params = params;
                return groupPermissionParams;
            }
        }
    }

    /**
     * Obtain all groups from db
     */
    public List<GroupInfo> getAllGroupInfosFromDb() {
        // Loads every t_group row, then runs one member query per group, so the cost grows with
        // the number of groups. A group with no member rows gets null members.
        List<GroupInfo> groupInfos = new ArrayList<>();

        DbHelper mDbHelper = taskDispatcher.getDbHelper();
        if (mDbHelper == null) {
            RceLog.e("WMMZITASK", "getAllGroupInfosFromDb db is not init");
            return groupInfos;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String sql = "SELECT * FROM t_group";
        Cursor cursor = db.rawQuery(sql, null);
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
        return 1;
    }

    @Override
    public void onConnectSuccess(String userId) {
        // Wall-clock time, compared with message sentTime in the mute handlers.
        connectedTime = System.currentTimeMillis();
    }

    private void hangUpWhenQuitGroup() {
        // Hangs up whatever call is active, not only one belonging to the group being left.
        RongCallSession session = RongCallClient.getInstance().getCallSession();
        if (session != null) {
            RongCallClient.getInstance().hangUpCall(session.getCallId());
        }
    }

    /**
     * Obtain group mute status
     */
    public GroupMuteStatus getGroupMuteStatus(String groupId) {
        // Returns null when the group is not stored. The read runs on the caller's thread and
        // loads members as well.
        GroupMuteStatus result = null;
        GroupInfo groupInfo = getGroupInfoFromDb(groupId);
        if (groupInfo != null) {
            result = groupInfo.getGroupMuteStatus();
        }
        return result;
    }

    public String getGroupManagerId(String groupId) {
        String result = null;
        // Returns null when the group is not stored; read synchronously from the database.
        GroupInfo groupInfo = getGroupInfoFromDb(groupId);
        if (groupInfo != null) {
            result = groupInfo.getManagerId();
        }
        return result;
    }

    public GroupJoinVerify getGroupJoinVerify(String groupId) {
        GroupJoinVerify result = null;
        // Returns null when the group is not stored; read synchronously from the database.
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
        // Reads only the IM kit cache; nothing is fetched, so an uncached member yields
        // defaultName.
        GroupUserInfo userInfo = RongUserInfoManager.getInstance().getGroupUserInfo(groupId, memberId);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getNickname())) {
            result = userInfo.getNickname();
        }
        return result;
    }

    private String getStaffDisplayNameInGroupFromDb(String groupId, String memberId, String defaultName) {
        // Staff alias first, then the group nickname, otherwise defaultName. A
        // NullPointerException from either lookup is swallowed, and whatever result holds at that
        // point is returned.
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
        // Empty ids return "". When the database has neither alias nor nickname, "" is returned
        // and basic info is fetched asynchronously for the callback, which must then be non-null.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(staffId)) {
            return "";
        }
        String result = getStaffDisplayNameInGroupFromDb(groupId, staffId, "");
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
    public GroupUserInfo getGroupUserInfo(StaffInfo staffInfo, GroupSingleMemberInfo memberInfo) {
        if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getAlias())) {
            return null;
        }
        if (memberInfo != null && !TextUtils.isEmpty(memberInfo.getNickName())) {
            return new GroupUserInfo(memberInfo.getGroupId(), memberInfo.getMemberId(), memberInfo.getNickName());
        }
        return null;
    }

    /**
     * Returns null when the staff has an alias or there is no group nick name,
     * otherwise the group nick name.
     */
    public String getGroupMemberNickName(StaffInfo staffInfo, GroupSingleMemberInfo memberInfo) {
        if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getAlias())) {
            return null;
        }
        if (memberInfo != null && !TextUtils.isEmpty(memberInfo.getNickName())) {
            return memberInfo.getNickName();
        }
        return null;
    }


    // permission level 1: managers only
    public boolean checkIfManagerOnlyEnabled(GroupInfo groupInfo) {
        // Both levels must equal 1; a group where only one permission is manager-only reads false.
        return groupInfo.getPermissionLevelForPublishNotice() == 1
                && groupInfo.getPermissionLevelForInviteMember() == 1;
    }

    /**
     * Search members in the group with a given condition
     *
     * @param memberMuteStatus see {@link GroupMemberMuteStatus}
     */
    public void searchMuteListStaffFromGroup(final String keyWord, final String groupId, final GroupMemberMuteStatus memberMuteStatus,
                                             final SimpleResultCallback<List<SearchStaffInfo>> callback) {
        // Empty group id or keyword fail with ARGUMENT_ERROR on the caller's thread; otherwise the
        // search runs on the work handler.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(keyWord)) {
            if (callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            }
            return;
        }

        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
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
        // Finds staff whose name, alias or their pinyin forms contain the keyword. With a group id
        // the search is limited to that group's members with the given mute status; without one it
        // is limited by user type or friendship.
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
        // "li" becomes "%li%", and "%$li%" for the two full-pinyin columns. The six patterns fill
        // the six LIKE slots in order, and the group id, when present, fills the last '?'.
        String contains = "%" + matchedStr + "%";
        String containsFull = "%$" + matchedStr + "%";
        List<String> args = new ArrayList<>();
        args.add(contains);
        args.add(contains);
        args.add(containsFull);
        args.add(contains);
        args.add(contains);
        args.add(containsFull);
        String sql = "SELECT t_staff.uid, t_staff.name, t_staff.alias, t_depart.name, t_staff.portrait_url , t_staff.executive_level "
                + "FROM t_staff "
                + "LEFT JOIN t_depart ON depart_id = t_depart.uid "
                + "WHERE ( t_staff.name LIKE ? ESCAPE '/' "
                + "OR t_staff.name_pinyin_initial LIKE ? ESCAPE '/' "
                + "OR t_staff.name_pinyin_full LIKE ? ESCAPE '/' "
                + "OR t_staff.alias LIKE ? ESCAPE '/' "
                + "OR t_staff.alias_pinyin_initial LIKE ? ESCAPE '/' "
                + "OR t_staff.alias_pinyin_full LIKE ? ESCAPE '/') ";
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

        // Without a group id, non-visitors see members and friends and visitors only friends,
        // ordered by full pinyin. With no cached staff info no filter is added.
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
                    staffInfo.setNameMatchEnd(nameRange.getEnd() + 1);
                }
            }

            String alias = cursor.getString(2);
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
            // Only an executive level of exactly 1 counts as executive.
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
    public String getDisplayName(String groupId, String memberId, String defaultName) {
        // Both lookups run before the choice is made. A NullPointerException is swallowed and
        // whatever result holds at that point is returned.
        String result = defaultName;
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

    /**
     * Returns null until initGroupTypeMap has loaded the group.
     */
    public GroupInfo.GroupType getGroupType(String groupId) {
        return groupTypeMap.get(groupId);
    }

    /**
     * Lets subscribers spot the sentinel GroupInfoUpdateEvent posted when a member fetch finds the
     * user missing.
     */
    public String getBeKickedGroupId() {
        return BE_KICKED_FROM_GROUP;
    }

    /**
     * Numbering differs from GroupMemberMuteStatus: here WHITE is 0 and BLACK is 1, while there 0
     * is NORMAL.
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
