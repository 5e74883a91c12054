// Stands in for the IM SDK's kit: the kit's entry point; sends, inserts and deletes through the LocalStore,
// running the app's MessageInterceptor and telling the MessageEventListeners.
package io.rong.imkit;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imkit.event.actionevent.ClearEvent;
import io.rong.imkit.event.actionevent.DeleteEvent;
import io.rong.imkit.event.actionevent.InsertEvent;
import io.rong.imkit.event.actionevent.MessageEventListener;
import io.rong.imkit.event.actionevent.SendEvent;
import io.rong.imkit.event.actionevent.SendMediaEvent;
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
    private final List<RongIMClient.OnReceiveMessageWrapperListener> receiveListeners = new CopyOnWriteArrayList<>();

    private IMCenter() {
        RongIMClient.addOnReceiveMessageListener(new RongIMClient.OnReceiveMessageWrapperListener() {
            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
                if (interceptor != null && interceptor.interceptReceivedMessage(message, left, hasPackage, offline)) {
                    return true;
                }
                boolean handled = false;
                for (RongIMClient.OnReceiveMessageWrapperListener listener : receiveListeners) {
                    handled |= listener.onReceived(message, left, hasPackage, offline);
                }
                return handled;
            }
        });
    }

    public static IMCenter getInstance() {
        return INSTANCE;
    }

    public static void init(Application application, String appKey, InitOption option) {
        INSTANCE.context = application.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void setMessageInterceptor(MessageInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void addOnReceiveMessageListener(RongIMClient.OnReceiveMessageWrapperListener listener) {
        receiveListeners.add(listener);
    }

    public void addMessageEventListener(MessageEventListener listener) {
        eventListeners.add(listener);
    }

    public void removeMessageEventListener(MessageEventListener listener) {
        eventListeners.remove(listener);
    }

    private static boolean connected() {
        return RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    /** Stores the message as SENDING, then marks it SENT (FAILED when not connected). */
    private Message store(Message message) {
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(RongIMClient.getInstance().getCurrentUserId());
        message.setSentStatus(Message.SentStatus.SENDING);
        return LocalStore.get().add(message);
    }

    public void sendMessage(Message message, String pushContent, String pushData,
            IRongCallback.ISendMessageCallback callback) {
        if (interceptor != null && interceptor.interceptOnSendMessage(message)) return;
        Message stored = store(message);
        if (callback != null) callback.onAttached(stored);
        for (MessageEventListener l : eventListeners) l.onSendMessage(new SendEvent(SendEvent.ATTACH, stored, null));
        if (!connected()) {
            LocalStore.get().setSentStatus(stored.getMessageId(), Message.SentStatus.FAILED);
            RongIMClient.ErrorCode code = RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID;
            if (callback != null) callback.onError(stored, code);
            for (MessageEventListener l : eventListeners) l.onSendMessage(new SendEvent(SendEvent.ERROR, stored, code));
            return;
        }
        LocalStore.get().setSentStatus(stored.getMessageId(), Message.SentStatus.SENT);
        LocalStore.get().deliver(stored);
        if (callback != null) callback.onSuccess(stored);
        if (interceptor != null) interceptor.interceptOnSentMessage(stored);
        for (MessageEventListener l : eventListeners) l.onSendMessage(new SendEvent(SendEvent.SUCCESS, stored, null));
    }

    /** The file "uploads" in place: its local path becomes its media URL. */
    public void sendMediaMessage(Message message, String pushContent, String pushData,
            IRongCallback.ISendMediaMessageCallback callback) {
        if (interceptor != null && interceptor.interceptOnSendMessage(message)) return;
        MediaMessageContent media = (MediaMessageContent) message.getContent();
        if (media.getMediaUrl() == null) media.setMediaUrl(media.getLocalPath());
        Message stored = store(message);
        if (callback != null) callback.onAttached(stored);
        for (MessageEventListener l : eventListeners) {
            l.onSendMediaMessage(new SendMediaEvent(SendMediaEvent.ATTACH, stored, null));
        }
        if (!connected()) {
            LocalStore.get().setSentStatus(stored.getMessageId(), Message.SentStatus.FAILED);
            RongIMClient.ErrorCode code = RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID;
            if (callback != null) callback.onError(stored, code);
            for (MessageEventListener l : eventListeners) {
                l.onSendMediaMessage(new SendMediaEvent(SendMediaEvent.ERROR, stored, code));
            }
            return;
        }
        if (callback != null) callback.onProgress(stored, 100);
        LocalStore.get().setSentStatus(stored.getMessageId(), Message.SentStatus.SENT);
        LocalStore.get().deliver(stored);
        if (callback != null) callback.onSuccess(stored);
        if (interceptor != null) interceptor.interceptOnSentMessage(stored);
        for (MessageEventListener l : eventListeners) {
            l.onSendMediaMessage(new SendMediaEvent(SendMediaEvent.SUCCESS, stored, null));
        }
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
        inserted(LocalStore.get().add(message), callback);
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderId,
            Message.ReceivedStatus receivedStatus, MessageContent content, RongIMClient.ResultCallback<Message> callback) {
        long sentTime = System.currentTimeMillis();
        if (interceptor != null && interceptor.interceptOnInsertIncomingMessage(type, targetId, senderId,
                receivedStatus, content, sentTime)) {
            return;
        }
        Message message = Message.obtain(targetId, type, content);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSenderUserId(senderId);
        message.setSentStatus(Message.SentStatus.RECEIVED);
        message.setReceivedStatus(receivedStatus);
        message.setSentTime(sentTime);
        inserted(LocalStore.get().add(message), callback);
    }

    private void inserted(Message stored, RongIMClient.ResultCallback<Message> callback) {
        if (callback != null) callback.onSuccess(stored);
        for (MessageEventListener l : eventListeners) l.onInsertMessage(new InsertEvent(stored));
    }

    public void setMessageSentStatus(Message message, RongIMClient.ResultCallback<Boolean> callback) {
        boolean done = LocalStore.get().setSentStatus(message.getMessageId(), message.getSentStatus());
        if (callback != null) callback.onSuccess(done);
    }

    public void deleteMessages(Conversation.ConversationType type, String targetId, int[] messageIds,
            RongIMClient.ResultCallback<Boolean> callback) {
        boolean done = LocalStore.get().deleteMessages(messageIds);
        if (callback != null) callback.onSuccess(done);
        for (MessageEventListener l : eventListeners) l.onDeleteMessage(new DeleteEvent(type, targetId, messageIds));
    }

    public void clearMessages(Conversation.ConversationType type, String targetId,
            RongIMClient.ResultCallback<Boolean> callback) {
        boolean done = LocalStore.get().clearMessages(type, targetId, 0);
        if (callback != null) callback.onSuccess(done);
        for (MessageEventListener l : eventListeners) l.onClearMessages(new ClearEvent(type, targetId));
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
            RongIMClient.ResultCallback<Boolean> callback) {
        boolean done = LocalStore.get().removeConversation(type, targetId);
        if (callback != null) callback.onSuccess(done);
    }
}
