// Stands in for the IM SDK: the client API over the in-process LocalStore; connect checks the token that
// the app server stand-in issues (userId.nonce.sig, see the project's contracts).
package io.rong.imlib;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static ConnectionStatusListener statusListener;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        LocalStore.get().registerType(type);
    }

    /**
     * The navigation and file server addresses are ignored here, whereas the SDK uses them to
     * choose which servers to reach.
     */
    public static void setServerInfo(String naviServer, String fileServer) {
    }

    public static void setStatisticDomain(String domain) {
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    /** The user id of a token the app server stand-in issued, or null. */
    static String checkToken(String token) {
        if (token == null) return null;
        String[] parts = token.split("\\.");
        if (parts.length != 3) return null;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(("im-stand-in:" + parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
            StringBuilder sig = new StringBuilder();
            for (int i = 0; i < 8; i++) sig.append(String.format("%02x", hash[i]));
            return sig.toString().equals(parts[2]) ? parts[0] : null;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unlike the SDK, which connects over the network and reports back later, this calls
     * onDatabaseOpened and then onSuccess, or onError, synchronously, before connect returns.
     */
    public static void connect(String token, ConnectCallback callback) {
        String userId = checkToken(token);
        if (userId == null) {
            INSTANCE.setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            if (callback != null) callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            return;
        }
        LocalStore.get().setCurrentUserId(userId);
        if (callback != null) callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
        INSTANCE.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        if (callback != null) callback.onSuccess(userId);
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        this.status = status;
        LocalStore.get().notifyChanged();
        if (statusListener != null) statusListener.onChanged(status);
    }

    public void disconnect() {
        if (status == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            setStatus(ConnectionStatusListener.ConnectionStatus.UNCONNECTED);
        }
    }

    public void logout() {
        disconnect();
        LocalStore.get().setCurrentUserId(null);
    }

    public void setReconnectKickEnable(boolean enable) {
    }

    public void setRLogLevel(int level) {
    }

    public String getCurrentUserId() {
        return LocalStore.get().getCurrentUserId();
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /**
     * Like every query below, this hands the result to the callback at once on the caller's
     * thread, whereas the SDK answers asynchronously.
     */
    public void getConversationList(ResultCallback<List<Conversation>> callback,
            Conversation.ConversationType... types) {
        callback.onSuccess(LocalStore.get().getConversations(types));
    }

    public void getConversation(Conversation.ConversationType type, String targetId,
            ResultCallback<Conversation> callback) {
        callback.onSuccess(LocalStore.get().getConversation(type, targetId));
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId,
            int oldestMessageId, int count, ResultCallback<List<Message>> callback) {
        callback.onSuccess(LocalStore.get().getHistory(type, targetId, null, oldestMessageId, count));
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, String objectName,
            int oldestMessageId, int count, ResultCallback<List<Message>> callback) {
        callback.onSuccess(LocalStore.get().getHistory(type, targetId, objectName, oldestMessageId, count));
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        boolean done = LocalStore.get().deleteMessages(messageIds);
        if (callback != null) callback.onSuccess(done);
    }

    /**
     * Only messages in the in-process LocalStore are removed; there is no server copy for it to
     * clear, as the SDK would.
     */
    public void cleanRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long recordTime,
            OperationCallback callback) {
        LocalStore.get().clearMessages(type, targetId, recordTime);
        if (callback != null) callback.onSuccess();
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
            ResultCallback<Boolean> callback) {
        setConversationToTop(type, targetId, isTop, true, callback);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
            boolean needCreate, ResultCallback<Boolean> callback) {
        boolean done = LocalStore.get().setTop(type, targetId, isTop, needCreate);
        if (callback != null) callback.onSuccess(done);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
            Conversation.ConversationNotificationStatus status,
            ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        LocalStore.get().setNotificationStatus(type, targetId, status);
        if (callback != null) callback.onSuccess(status);
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        callback.onSuccess(LocalStore.get().getUnreadCount(type, targetId));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
            ResultCallback<Boolean> callback) {
        boolean done = LocalStore.get().clearUnread(type, targetId, 0);
        if (callback != null) callback.onSuccess(done);
    }

    public void syncConversationReadStatus(Conversation.ConversationType type, String targetId, long timestamp,
            OperationCallback callback) {
        LocalStore.get().clearUnread(type, targetId, timestamp);
        if (callback != null) callback.onSuccess();
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public void onDatabaseOpened(DatabaseOpenStatus code) {
        }
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode code);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus { CONNECTED, UNCONNECTED, TOKEN_INCORRECT, CONN_USER_BLOCKED }

        void onChanged(ConnectionStatus status);
    }

    public enum DatabaseOpenStatus { DATABASE_OPEN_SUCCESS }

    public enum ConnectionErrorCode { RC_CONN_TOKEN_INCORRECT, RC_CONN_USER_BLOCKED }

    public enum ErrorCode {
        RC_NET_CHANNEL_INVALID(30001, "not connected"),
        RC_MSG_BLOCKED_SENSITIVE_WORD(21501, "message blocked: sensitive word"),
        RC_SETTING_SYNC_FAILED(26002, "setting sync failed");

        private final int code;
        private final String message;

        ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
