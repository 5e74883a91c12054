package cn.rongcloud.rce.lib;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.GroupCommandMessage;
import cn.rongcloud.rce.lib.message.GroupJoinVerifyNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.message.UpdateStatusMessage;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.DepartmentInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.internal.InternalOrganizationNodeInfo;
import io.rong.imkit.IMCenter;
import io.rong.imkit.RongIM;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.userinfo.UserDataProvider;
import io.rong.imkit.userinfo.model.GroupUserInfo;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GroupTask extends ITask {

    private long favGroupVersion;
    private List<GroupActionObserver> observerList;
    private long connectedTime = 0;
    private boolean updateing = false;
    int requestNum = 0;
    /**
     * Ids of groups the current user dismissed, appended on each such dismissal.
     */
    private List<String> removedGroupIdArray = new ArrayList<>();

    @Override
    public void onInit(final Context context, TaskDispatcher taskDispatcher) {
        super.onInit(context, taskDispatcher);

        observerList = new ArrayList<>();

        // Routes incoming group-related messages. Returns true for the five content types handled
        // below and false for anything else.
        IMTask.getInstance().addReceiveMessageRouter(new IMTask.ReceiveMessageRouter() {
            @Override
            public boolean onReceived(final Message message, int nLeft, boolean hasPackage, boolean offline) {
                if (message.getContent() instanceof UpdateStatusMessage) {
                    UpdateStatusMessage updateStatusMessage = (UpdateStatusMessage) message.getContent();
                    switch (updateStatusMessage.getCommandType()) {
                        case Team_Update:
                            Log.d("wmzGroup", "团队更新");
                            // Guards against a second Team_Update starting while a login is in
                            // flight. Both login callbacks reset it, so the next update can run.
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
                                        // requestNum is reset before the four diffs. Each diff
                                        // calls requestFinish exactly once, on success or on
                                        // failure, so four calls follow every reset.
                                        requestNum=0;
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
                                        super.onFalseOnUiThread(errorCode);
                                        updateing = false;

                                    }
                                });
                            }
                            break;
                        case Fav_Group_Updated:
                            // The fav list is requested from the held favGroupVersion. The event
                            // is posted right after the request is made.
                            getFavGroupsFromServer(favGroupVersion, null);
                            EventBus.getDefault().post(new Event.FavGroupUpdateEvent());
                            break;
                        case Staff_Updated:
                            // Only an update for the current user counts. Every stored group that
                            // has this user among containsIn9GroupMemberIds is refreshed.
                            if (!TextUtils.isEmpty(updateStatusMessage.getId()) && updateStatusMessage.getId().equals(RongIM.getInstance().getCurrentUserId())) {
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
                        // A new group only triggers a fav group reload from favGroupVersion.
                        // Nothing else is fetched here.
                        case ACTION_CREATE://创建群
                            getFavGroupsFromServer(favGroupVersion, null);
                            break;
                        case ACTION_DISMISS://群解散
                            // 1. 本地数据清除
                            // 2. 会话删除和删除消息记录
                            hangUpWhenQuitGroup();
                            // Observers run before the conversation, group, favourite and member
                            // rows are removed, so they still see the local data of the dismissed
                            // group.
                            for (GroupActionObserver observer : observerList) {
                                observer.onDismissed(groupNotifyMessage);
                            }
                            // Conversation and history are removed for every group type except
                            // CUSTOM. A CUSTOM group keeps them unless the current user is the one
                            // who dismissed it.
                            if (groupNotifyMessage.getGroupType() != GroupInfo.GroupType.CUSTOM
                                    || CacheTask.getInstance().getUserId().equals(groupNotifyMessage.getOperatorId())) {
                                IMCenter.getInstance().removeConversation(message.getConversationType(), message.getTargetId(), null);
                                IMTask.IMKitApi.clearMessages(message.getConversationType(), message.getTargetId(), null);
                            }
                            removeGroupFromDb(message.getTargetId());
                            removeFavGroupFromDb(message.getTargetId());
                            clearGroupMemberFromDb(message.getTargetId());

                            String currentId = RongIMClient.getInstance().getCurrentUserId();
                            String operatorId = groupNotifyMessage.getOperatorId();

                            // Groups dismissed by the current user are recorded in
                            // removedGroupIdArray. A missing current or operator id skips this
                            // step.
                            if (!TextUtils.isEmpty(currentId) && !TextUtils.isEmpty(operatorId)) {
                                if (operatorId.equals(currentId)) {
                                    removeGroupFromDb(message.getTargetId());
                                    removedGroupIdArray.add(message.getTargetId());
                                }
                            }

                            boolean conversationStatusflag = FeatureConfigManager.getInstance().getConversationSetting().isConversationStatus();
                            // Top and notification state is reset only for messages received
                            // online. Offline and replayed dismissals leave it as it is.
                            if (!offline) {
                                setItemTopStatus(message.getConversationType(), groupNotifyMessage.getGroupId(), false, true);
                                setItemNotificationStatus(message.getConversationType(), groupNotifyMessage.getGroupId(), Conversation.ConversationNotificationStatus.NOTIFY);
                                // When conversation status is enabled, unmute runs first and
                                // un-top runs only after unmute succeeds. A failed unmute leaves
                                // the conversation topped.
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
                            removeFavGroupFromDb(message.getTargetId());
                            break;
                        case ACTION_RENAME://修改群名称
                            updateAndPostGroupName(message.getTargetId(), groupNotifyMessage.getData());
                            break;
                        case ACTION_UPDATE_GROUP_MANAGER://修改群管理员
                            getGroupManagerFromServer(groupNotifyMessage.getGroupId());
                            break;
                        case ACTION_NOTICE_DELETE://删除群公告
                            clearGroupNoticeToDB(groupNotifyMessage.getGroupId());
                            break;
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
                            // Member mute changes refetch members only when the current user is
                            // the operator or one of the muted or unmuted targets.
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

                    boolean isMeInvolved = groupMemberChangedNotifyMessage.getTargetUserIds().contains(IMTask.IMKitApi.getCurrentUserId());

                    boolean conversationStatusflag = FeatureConfigManager.getInstance().getConversationSetting().isConversationStatus();
                    switch (groupMemberChangedNotifyMessage.getActionType()) {
                        case ACTION_JOIN://成员加入
                        case ACTION_INVITE://成员邀请加入
                            getGroupInfoFromServer(message.getTargetId(), null, new SimpleResultCallback<GroupInfo>() {
                                @Override
                                public void onSuccessOnUiThread(GroupInfo data) {
                                    if (data != null) {
                                        // An empty or null portrait becomes Uri.parse(""), since
                                        // Uri.parse(null) throws.
                                        Group group = new Group(data.getId(), data.getName(), Uri.parse(TextUtils.isEmpty(data.getPortraitUrl()) ? "" : data.getPortraitUrl()));
                                        RongUserInfoManager.getInstance().refreshGroupInfoCache(group);
                                    }
                                    // Posted even when data is null, so listeners must accept a
                                    // null group.
                                    EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(data));
                                }
                            });

                            // Below nine members, the group info is rebuilt and posted locally. At
                            // nine or more, the server is asked for changes since the stored group
                            // version.
                            if (getGroupMemberCount(message.getTargetId()) < 9) {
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

                        case ACTION_KICK://成员踢出群
                            // The current user was kicked. Forbidden-words is posted first, then
                            // the same reset as a self-quit, but the conversation and history are
                            // kept.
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

                            // Kicked members found by containsIn9GroupMemberIds are removed from
                            // the db before the group info is rebuilt. Otherwise only fresh server
                            // info is posted.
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

                        case ACTION_QUIT://成员主动退出群
                            if (isMeInvolved) {
                                // 收到自己退群通知
                                hangUpWhenQuitGroup();
                                if (!offline) {
                                    setItemTopStatus(message.getConversationType(), message.getTargetId(), false, false);
                                    setItemNotificationStatus(message.getConversationType(), message.getTargetId(), Conversation.ConversationNotificationStatus.NOTIFY);

                                    if (conversationStatusflag) {
                                        // With conversation status on, clearing history and
                                        // removing the conversation waits for both the unmute and
                                        // the un-top to succeed. If either fails, messages and
                                        // conversation stay.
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
                                // The group row is removed on every self-quit path. The clear and
                                // remove calls above may still be pending in callbacks.
                                removeGroupFromDb(groupMemberChangedNotifyMessage.getGroupId());
                            }else{
                                // Another member quit: the group info is refreshed and the member
                                // rows removed when containsIn9GroupMemberIds matches. Otherwise
                                // only fresh info is fetched and posted.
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
                        case ACTION_UPDATE_PORTRAIT://更新群头像
                            updateAndPostGroupPortrait(message.getTargetId());
                            break;
                        // Opening or closing the join permit only refetches the group info, with
                        // no callback or event.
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
                        // For all three clear types, the received notice itself is deleted before
                        // the wider cleanup.
                        int[] messageIds = new int[1];
                        messageIds[0] = message.getMessageId();
                        RongIMClient.getInstance().deleteMessages(messageIds, null);
                        if (msg.getActionType() == GroupJoinVerifyNotifyMessage.GroupReceiverActionType.CLEAR_ALL) {
                            // CLEAR_ALL drops the entire private conversation with the approval
                            // robot, not just one group's notices.
                            RongIM.getInstance().deleteMessages(Conversation.ConversationType.PRIVATE, FeatureConfigManager.getInstance().getApprovalRobotId(), null);
                        } else if (msg.getActionType() == GroupJoinVerifyNotifyMessage.GroupReceiverActionType.CLEAR_GROUP) {
                            // CLEAR_GROUP removes only the approval robot's verify notices for
                            // msg's group. Integer.MAX_VALUE is passed as the count so the whole
                            // matching history comes back.
                            RongIM.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, FeatureConfigManager.getInstance().getApprovalRobotId(), "RCE:GrpRcvNtfy", -1, Integer.MAX_VALUE, new RongIMClient.ResultCallback<List<Message>>() {
                                @Override
                                public void onSuccess(List<Message> messages) {
                                    try {
                                        if (null != messages && messages.size() > 0) {
                                            // Two passes over the list: the first only counts
                                            // messages of msg's group, so the id array can be
                                            // sized exactly.
                                            int matchCount = 0, skipCount = 0;
                                            Iterator<Message> iterator = messages.iterator();
                                            while (iterator.hasNext()) {
                                                Message historyMessage = iterator.next();
                                                // The history is fetched by the "RCE:GrpRcvNtfy"
                                                // object name, so every content is cast to
                                                // GroupJoinVerifyNotifyMessage. Any other content
                                                // type throws here, and the catch below handles it.
                                                GroupJoinVerifyNotifyMessage groupJoinVerifyNotifyMessage = (GroupJoinVerifyNotifyMessage) historyMessage.getContent();
                                                if (msg.getGroupId().equals(groupJoinVerifyNotifyMessage.getGroupId())) {
                                                    matchCount++;
                                                }
                                            }
                                            // 只收集属于同一个群的消息 id
                                            int messageIds[] = new int[matchCount];
                                            // Second pass fills the array in order. skipCount
                                            // counts the non-matching messages seen so far, so i -
                                            // skipCount is the next free slot. Example: groups [A,
                                            // B, A] with msg in group A give matchCount 2; i=0
                                            // goes to slot 0, i=1 sets skipCount to 1, and i=2
                                            // goes to slot 1.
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
                    // Posted for every GroupJoinVerifyNotifyMessage, including the clear types,
                    // after any deletes have been started.
                    EventBus.getDefault().post(new Event.OnReceivedGroupJoinVerifyNotifyEvent(msg));
                    return true;
                }
                return false;
            }
        });

        RongUserInfoManager.getInstance().setGroupInfoProvider(new UserDataProvider.GroupInfoProvider() {
            @Override
            public Group getGroupInfo(final String id) {
                // Always returns null at once. The group reaches the IM cache later through
                // refreshGroupInfoCache once getGroupInfo answers.
                GroupTask.getInstance().getGroupInfo(id, new Callback<GroupInfo>() {
                    @Override
                    public void onSuccess(GroupInfo data) {
                        boolean url = isGroupPortraitExist(data.getPortraitUrl());
                        RceLog.i("WMMZITASK", "groupInfoProvider: " + id + ", url = " + data.getPortraitUrl() + ", exist = " + url);
                        // If the portrait URL is not usable, a group with no members is cached
                        // with an empty portrait. Otherwise replaceGroupPortrait handles it.
                        if (!url) {
                            if (data.getMembers() == null || data.getMembers().size() == 0) {
                                Group group2 = new Group(id, data.getName(), Uri.parse(""));
                                RongUserInfoManager.getInstance().refreshGroupInfoCache(group2);
                            } else {
                                replaceGroupPortrait(data);
                            }
                        } else {
                            Group group2 = new Group(id, data.getName(), Uri.parse(data.getPortraitUrl()));
                            RongUserInfoManager.getInstance().refreshGroupInfoCache(group2);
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

        RongUserInfoManager.getInstance().setGroupUserInfoProvider(new UserDataProvider.GroupUserInfoProvider() {
            @Override
            public GroupUserInfo getGroupUserInfo(final String groupId, final String userId) {
                // Empty groupId or userId returns null without any lookup.
                if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId)) {
                    RceLog.e("WMMZITASK", "groupId or userId can't be null");
                    return null;
                }

                RceLog.i("WMMZITASK", "getGroupUserInfo: " + groupId + ", user = " + userId);

                // Read before the staff lookup so the callback can fall back to the member's group
                // nickname.
                final GroupMemberInfo groupMemberFromDb = getGroupMemberFromDb(groupId, userId);
                UserTask.getInstance().getStaffInfo(userId, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo data) {
                        String name;
                        // Display name precedence: staff alias, then group nickname, then staff
                        // name, then user id.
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
                // Like the group provider, this returns null now and fills the cache from the
                // callback.
                return null;
            }
        }, true);

    }

    /**
     * Notified for every ACTION_DISMISS received, online or offline.
     */
    public interface GroupActionObserver {
        void onDismissed(GroupNotifyMessage message);
    }

    /**
     * Posted for whole-group and per-member mute changes. sentTime is the message send time, so
     * receivers can tell the order of changes. It is a non-static inner class, so each instance
     * holds a GroupTask.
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
}
