/*
 * Groups many small event classes as static members of one outer class, each capturing the data
 * for one kind of change. These include incoming or recalled messages, sync progress, group,
 * friend and staff updates, login status, and UI actions such as long clicks. The outer class
 * holds no state and no methods, and each nested class is independent: it is built through its
 * constructor, then read by its getters. Several classes have no fields at all, so a receiver can
 * tell them apart only by their type.
 */
package cn.rongcloud.rce.lib.model;

import cn.rongcloud.rce.lib.message.GroupJoinVerifyNotifyMessage;

import io.rong.imkit.model.UiMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.publicservice.model.PublicServiceMenuItem;
import io.rong.message.RecallNotificationMessage;

import java.util.List;

public class Event {
    /**
     * Both values are fixed at construction and there are no setters; the Message object itself is
     * held by reference, not copied.
     */
    public static class OnReceiveMessageEvent {
        private Message message;
        private int left;

        public OnReceiveMessageEvent(Message message, int left) {
            this.message = message;
            this.left = left;
        }

        public Message getMessage() {
            return message;
        }

        public int getLeft() {
            return left;
        }
    }

    /**
     * Immutable after construction: the constructor, placed after the getters, is the only place
     * the three fields are assigned.
     */
    public static class MessageRecallEvent {


        private int mMessageId;

        private RecallNotificationMessage mRecallNotificationMessage;

        private boolean mRecallSuccess;

        public int getMessageId() {
            return mMessageId;
        }

        public RecallNotificationMessage getRecallNotificationMessage() {
            return mRecallNotificationMessage;
        }

        public boolean isRecallSuccess() {
            return mRecallSuccess;
        }

        public MessageRecallEvent(int messageId, RecallNotificationMessage recallNotificationMessage, boolean recallSuccess) {
            mMessageId = messageId;
            mRecallNotificationMessage = recallNotificationMessage;
            mRecallSuccess = recallSuccess;
        }

    }

    /**
     * Records a flag together with the conversation it applies to, identified by both target id
     * and conversation type; none of the three can change after construction.
     */
    public static class SupportSingleForwardEvent {


        private boolean supportSingleForward;

        private String conversationTargetId;

        private Conversation.ConversationType conversationType;

        public SupportSingleForwardEvent(boolean supportSingleForward, String conversationTargetId, Conversation.ConversationType conversationType) {
            this.supportSingleForward = supportSingleForward;
            this.conversationTargetId = conversationTargetId;
            this.conversationType = conversationType;
        }

        public boolean isSupportSingleForward() {
            return supportSingleForward;
        }

        public String getConversationTargetId() {
            return conversationTargetId;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }
    }

    /**
     * Carries only an int message id, set once in the constructor.
     */
    public static class UpdateMsgItemEvent {
        private int msgId;

        public UpdateMsgItemEvent(int msgId) {
            this.msgId = msgId;
        }

        public int getMsgId() {
            return msgId;
        }
    }

    /**
     * Carries only the text, held as given; a null text is accepted.
     */
    public static class ReeditEvent {
        private String msgText;

        public ReeditEvent(String msgText) {
            this.msgText = msgText;
        }

        public String getMsgText() {
            return msgText;
        }
    }

    /**
     * Has no fields, so it signals only by its type; unlike SyncCompleteEvent it carries no data
     * type or result.
     */
    public static class SyncStartEvent {
    }

    public static class SyncCompleteEvent {
        private boolean isSuccess;
        private DataType dataType;

        /**
         * The constructor takes the data type first and the flag second, the reverse of the field
         * order, so callers must pass (DataType, boolean).
         */
        public SyncCompleteEvent(DataType dataType, boolean isSuccess) {
            this.isSuccess = isSuccess;
            this.dataType = dataType;
        }

        /**
         * Named getSuccessStatus rather than isSuccess. Because both fields have setters, a
         * handler may change the event after it was built.
         */
        public boolean getSuccessStatus() {
            return isSuccess;
        }

        public void setSuccessStatus(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public DataType getDataType() {
            return dataType;
        }

        public void setDataType(DataType dataType) {
            this.dataType = dataType;
        }

        /**
         * Four categories are defined. A SyncCompleteEvent may also hold null here, since the
         * constructor and setter accept any value.
         */
        public enum DataType {
            DATA_STAFF,
            DATA_DEPARTMENT,
            DATA_ORGANIZATION,
            DATA_COMPANY
        }
    }

    /**
     * Pairs a target id with an int message id; both are set once in the constructor.
     */
    public static class GroupMemberChangeEvent {
        private String targetId;
        private int messageId;

        public GroupMemberChangeEvent(String targetId, int messageId) {
            this.targetId = targetId;
            this.messageId = messageId;
        }

        public String getTargetId() {
            return targetId;
        }

        public int getMessageId() {
            return messageId;
        }
    }

    public static class PublicServiceDisabledEvent {
        private String targetId;
        private boolean enable;

        /**
         * The enable flag is stored and returned exactly as given; nothing here inverts or checks
         * it.
         */
        public PublicServiceDisabledEvent(String targetId, boolean enable) {
            this.targetId = targetId;
            this.enable = enable;
        }

        public String getTargetId() {
            return targetId;
        }

        public boolean getEnable() {
            return enable;
        }
    }

    public static class OnReferenceLongClickEvent {
        /**
         * The field shares its name with its type. Java resolves a name by its context, so
         * UiMessage still names the imported type in declarations, while a bare UiMessage in an
         * expression refers to this field.
         */
        private UiMessage UiMessage;

        public OnReferenceLongClickEvent(UiMessage UiMessage) {
            this.UiMessage = UiMessage;
        }

        public UiMessage getUiMessage() {
            return UiMessage;
        }

        public void setUiMessage(UiMessage UiMessage) {
            this.UiMessage = UiMessage;
        }
    }

    public static class OnCustomLongClickEvent {
        /**
         * Same layout as OnReferenceLongClickEvent, including the field named after its type; only
         * the class differs, so receivers distinguish the two by type.
         */
        private UiMessage UiMessage;

        public OnCustomLongClickEvent(UiMessage UiMessage) {
            this.UiMessage = UiMessage;
        }

        public UiMessage getUiMessage() {
            return UiMessage;
        }

        public void setUiMessage(UiMessage UiMessage) {
            this.UiMessage = UiMessage;
        }
    }

    public static class StaffCompanyUpdateEvent {

    }

    /**
     * Has no constructor taking the code, so errorCode is 0 from creation until setErrorCode is
     * called.
     */
    public static class ResolveHWPushEvent {
        private long errorCode;

        public long getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(long errorCode) {
            this.errorCode = errorCode;
        }
    }

    public static class ClearMomentUpdateEvent {
    }

    /**
     * Built with both values but also mutable through setters, so the count a handler reads is
     * whatever was last set.
     */
    public static class UnReadMsgCountChangedEvent {
        private String creatorId;
        private int count;

        public String getCreatorId() {
            return creatorId;
        }

        public void setCreatorId(String creatorId) {
            this.creatorId = creatorId;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public UnReadMsgCountChangedEvent(String creatorId, int count) {
            this.creatorId = creatorId;
            this.count = count;
        }
    }

    public static class MomentUpdateEvent {
        private String creatorId;

        public String getCreatorId() {
            return creatorId;
        }

        public void setCreatorId(String creatorId) {
            this.creatorId = creatorId;
        }

        public MomentUpdateEvent(String creatorId) {
            this.creatorId = creatorId;
        }
    }

    public static class ReloadWebPageEvent {
    }

    public static class GroupMemberInfoUpdateEvent {
        private String groupId;
        private String userId;
        private String nickname;

        /**
         * All three strings are fixed at construction, and nothing checks them for null or empty.
         */
        public GroupMemberInfoUpdateEvent(String groupId, String userId, String nickname) {
            this.groupId = groupId;
            this.userId = userId;
            this.nickname = nickname;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }
    }

    public static class OnReceivedGroupJoinVerifyNotifyEvent {
        private GroupJoinVerifyNotifyMessage groupJoinVerifyNotifyMessage;

        public OnReceivedGroupJoinVerifyNotifyEvent(GroupJoinVerifyNotifyMessage groupJoinVerifyNotifyMessage) {
            this.groupJoinVerifyNotifyMessage = groupJoinVerifyNotifyMessage;
        }

        public GroupJoinVerifyNotifyMessage getGroupJoinVerifyNotifyMessage() {
            return groupJoinVerifyNotifyMessage;
        }
    }

    public static class ClearApprovalUnreadCount {
    }

    public static class StaffInfoUpdateEvent {
        private StaffInfo staffInfo;
        private int position;

        /**
         * The position is an int stored as given. No range is checked, so a handler using it as an
         * index must bound it itself.
         */
        public StaffInfoUpdateEvent(StaffInfo staffInfo, int position) {
            this.staffInfo = staffInfo;
            this.position = position;
        }

        public StaffInfo getStaffInfo() {
            return staffInfo;
        }

        public int getPosition() {
            return position;
        }
    }

    public static class OnContactNeedUpdateEvent {

    }

    public static class CallLogUpdateEvent {

    }

    public static class LoginStatusEvent {
        /**
         * The list is kept by reference, so later changes to it by the sender are visible through
         * getEntityList and in toString.
         */
        private List<LoginInfo.LoginStatusEntity> entityList;

        public LoginStatusEvent(List<LoginInfo.LoginStatusEntity> entityList) {
            this.entityList = entityList;
        }

        public List<LoginInfo.LoginStatusEntity> getEntityList() {
            return entityList;
        }

        @Override
        public String toString() {
            return "LoginStatusEvent{" +
                    "entityList=" + entityList +
                    '}';
        }
    }

    public static class FavGroupUpdateEvent {

    }

    public static class AliasChangedEvent {
        /**
         * These fields are package-private, so code in this package can read or overwrite them
         * directly, bypassing the getters. They start as the constructor set them.
         */
        String userId;
        String alias;
        int position;

        public AliasChangedEvent(String userId, String alias, int position) {
            this.userId = userId;
            this.alias = alias;
            this.position = position;
        }

        public String getUserId() {
            return userId;
        }

        public String getAlias() {
            return alias;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * Holds the conversation type, target id and menu item together; all three are fixed once
     * constructed.
     */
    public static class StartToWebViewAcEvent {
        private Conversation.ConversationType conversationType;
        private String targetId;
        private PublicServiceMenuItem publicServiceMenuItem;

        public StartToWebViewAcEvent(Conversation.ConversationType conversationType, String targetId, PublicServiceMenuItem publicServiceMenuItem) {
            this.conversationType = conversationType;
            this.targetId = targetId;
            this.publicServiceMenuItem = publicServiceMenuItem;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public String getTargetId() {
            return targetId;
        }

        public PublicServiceMenuItem getPublicServiceMenuItem() {
            return publicServiceMenuItem;
        }
    }

    public static class OnUpdateConversationListEvent {
    }

    public static class GroupUpdateNameEvent {
        /**
         * name is package-private like the AliasChangedEvent fields. toString builds its text with
         * a StringBuffer and prints a null name as name='null'.
         */
        String name;

        public GroupUpdateNameEvent(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return new StringBuffer("GroupUpdateNameEvent{")
                    .append("name='").append(name).append('\'')
                    .append('}')
                    .toString();
        }
    }

    public static class BackToConversationListEvent {

    }

    public static class FriendInfoEvent {
        private FriendInfo friendInfo;

        public FriendInfoEvent(FriendInfo friendInfo) {
            this.friendInfo = friendInfo;
        }

        public FriendInfo getFriendInfo() {
            return friendInfo;
        }
    }

    public static class FriendAcceptRequestEvent {
        private String userId;

        public FriendAcceptRequestEvent(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    public static class FriendRequestUpdateEvent {
    }

    public static class FriendRequestEvent {
        private int requestCount;

        public FriendRequestEvent(int requestCount) {
            this.requestCount = requestCount;
        }

        /**
         * The getter name differs from the field: getRequestUnreadCount returns requestCount
         * unchanged.
         */
        public int getRequestUnreadCount() {
            return requestCount;
        }
    }

    /**
     * GroupChatAllowedWords and GroupChatForbiddenWords have no fields, so the two cases are told
     * apart only by which class is received.
     */
    public static class GroupChatAllowedWords {
    }

    public static class GroupChatForbiddenWords {
    }

    public static class GroupInfoUpdateEvent {
        private GroupInfo groupInfo;
        private boolean isGroupManagerChanged;

        /**
         * This constructor leaves isGroupManagerChanged at its default of false. Use the
         * two-argument form, or call setGroupManagerChanged afterwards, to mark a manager change.
         */
        public GroupInfoUpdateEvent(GroupInfo groupInfo) {
            this.groupInfo = groupInfo;
        }

        public GroupInfoUpdateEvent(GroupInfo groupInfo, boolean isGroupManagerChanged) {
            this.groupInfo = groupInfo;
            this.isGroupManagerChanged = isGroupManagerChanged;
        }

        public GroupInfo getGroupInfo() {
            return groupInfo;
        }

        public boolean isGroupManagerChanged() {
            return isGroupManagerChanged;
        }

        public void setGroupManagerChanged(boolean groupManagerChanged) {
            isGroupManagerChanged = groupManagerChanged;
        }
    }

    public static class UpdateSelfDestructTimeEvent {

    }

    public static class UpdateMessageEvent {
        /**
         * Public field with no getter, so readers access message directly and any holder of the
         * event can replace it.
         */
        public Message message;

        public UpdateMessageEvent(Message message) {
            this.message = message;
        }
    }
}
