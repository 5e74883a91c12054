// Stands in for the IM SDK's kit: the kit's entry point; sends, inserts and deletes through the LocalStore,
// running the app's MessageInterceptor and telling the MessageEventListeners about sends.
package io.rong.imkit;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imkit.event.actionevent.MessageEventListener;
import io.rong.imkit.event.actionevent.SendEvent;
import io.rong.imkit.event.actionevent.SendMediaEvent;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.LocalStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.InitOption;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.MediaMessageContent;

public class IMCenter {
    private static final IMCenter INSTANCE = new IMCenter();
    private Context context;
    private MessageInterceptor interceptor;
    private final List<MessageEventListener> eventListeners = new CopyOnWriteArrayList<>();

    public static IMCenter getInstance() {
        return INSTANCE;
    }

    /** Starts the kit in the app's process: the receive listeners of an earlier start (an earlier process in tests) go. */
    public static void init(Application application, String appKey, InitOption option) {
        INSTANCE.context = application.getApplicationContext();
        RongIM.clearReceiveListeners();
        RongUserInfoManager.getInstance().clear();
    }

    public Context getContext() {
        return context;
    }

    public void setMessageInterceptor(MessageInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /** Whether the interceptor takes a received message over (then no listener gets it). */
    boolean interceptReceived(Message message, int left, boolean offline) {
        return interceptor != null && interceptor.interceptReceivedMessage(message, left, false, offline);
    }

    public void addMessageEventListener(MessageEventListener listener) {
        eventListeners.add(listener);
    }

    private static boolean connected() {
        return RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    /**
     * Stores the message as SENDING, then marks it SENT (FAILED when not connected). A media file "uploads" in
     * place: its local path becomes its media URL.
     */
    private void send(Message message, IRongCallback.ISendMessageCallback callback, boolean media) {
        if (interceptor != null && interceptor.interceptOnSendMessage(message)) return;
        if (media) {
            MediaMessageContent content = (MediaMessageContent) message.getContent();
            if (content.getMediaUrl() == null) content.setMediaUrl(content.getLocalPath());
        }
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(RongIMClient.getInstance().getCurrentUserId());
        message.setSentStatus(Message.SentStatus.SENDING);
        Message stored = LocalStore.get().add(message);
        if (callback != null) callback.onAttached(stored);
        tell(media, SendEvent.ATTACH, stored, null);
        if (!connected()) {
            LocalStore.get().setSentStatus(stored.getMessageId(), Message.SentStatus.FAILED);
            RongIMClient.ErrorCode code = RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID;
            if (callback != null) callback.onError(stored, code);
            tell(media, SendEvent.ERROR, stored, code);
            return;
        }
        if (media && callback != null) {
            ((IRongCallback.ISendMediaMessageCallback) callback).onProgress(stored, 100);
        }
        LocalStore.get().setSentStatus(stored.getMessageId(), Message.SentStatus.SENT);
        LocalStore.get().deliver(stored);
        if (callback != null) callback.onSuccess(stored);
        if (interceptor != null) interceptor.interceptOnSentMessage(stored);
        tell(media, SendEvent.SUCCESS, stored, null);
    }

    private void tell(boolean media, int event, Message stored, RongIMClient.ErrorCode code) {
        for (MessageEventListener l : eventListeners) {
            if (media) {
                l.onSendMediaMessage(new SendMediaEvent());
            } else {
                l.onSendMessage(new SendEvent(event, stored, code));
            }
        }
    }

    /**
     * pushContent and pushData are ignored in this stub, and no push notification is built, while
     * the IM SDK uses them for the remote push notification of the message.
     */
    public void sendMessage(Message message, String pushContent, String pushData,
            IRongCallback.ISendMessageCallback callback) {
        send(message, callback, false);
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData,
            IRongCallback.ISendMediaMessageCallback callback) {
        send(message, callback, true);
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId,
            Message.SentStatus sentStatus, MessageContent content, RongIMClient.ResultCallback<Message> callback) {
        long sentTime = System.currentTimeMillis();
        if (interceptor != null
                && interceptor.interceptOnInsertOutgoingMessage(type, targetId, sentStatus, content, sentTime, callback)) {
            return;
        }
        Message message = Message.obtain(targetId, type, content);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(RongIMClient.getInstance().getCurrentUserId());
        message.setSentStatus(sentStatus);
        message.setSentTime(sentTime);
        Message stored = LocalStore.get().add(message);
        if (callback != null) callback.onSuccess(stored);
    }

    public void setMessageSentStatus(Message message, RongIMClient.ResultCallback<Boolean> callback) {
        boolean done = LocalStore.get().setSentStatus(message.getMessageId(), message.getSentStatus());
        if (callback != null) callback.onSuccess(done);
    }

    public void deleteMessages(Conversation.ConversationType type, String targetId, int[] messageIds,
            RongIMClient.ResultCallback<Boolean> callback) {
        boolean done = LocalStore.get().deleteMessages(messageIds);
        if (callback != null) callback.onSuccess(done);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId,
            RongIMClient.ResultCallback<Boolean> callback) {
        boolean done = LocalStore.get().clearMessages(type, targetId, 0);
        if (callback != null) callback.onSuccess(done);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
            RongIMClient.ResultCallback<Boolean> callback) {
        boolean done = LocalStore.get().removeConversation(type, targetId);
        if (callback != null) callback.onSuccess(done);
    }
}
