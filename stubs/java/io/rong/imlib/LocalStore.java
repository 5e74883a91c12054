// Stands in for the IM SDK: the in-process store of conversations and messages (one per user) that the
// client, kit and core calls read and change.
package io.rong.imlib;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class LocalStore {
    private static final LocalStore INSTANCE = new LocalStore();

    private static class Box {
        final Map<String, Conversation> conversations = new LinkedHashMap<>();
        final List<Message> messages = new ArrayList<>();
        final Map<String, Conversation.ConversationNotificationStatus> notify = new HashMap<>();
        /** Messages delivered to this user that the user's receive listeners have not had yet. */
        final List<Message> unreceived = new ArrayList<>();
    }

    private final Map<String, Class<? extends MessageContent>> types = new HashMap<>();
    private final Map<String, Box> boxes = new HashMap<>();
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
    private String currentUserId;
    private int lastMessageId;
    private volatile Runnable incomingListener;

    public static LocalStore get() {
        return INSTANCE;
    }

    public synchronized void registerType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag != null) types.put(tag.value(), type);
    }

    /** Every user's conversations and messages go (the IM server back to empty, beside the app server's reset). */
    public synchronized void clear() {
        boxes.clear();
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    synchronized void setCurrentUserId(String userId) {
        currentUserId = userId;
        notifyChanged();
    }

    /** Runs after every change of the store (the kit screens reload through it). */
    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    /** Also run when user or group info shown by the kit changed. */
    public void notifyChanged() {
        for (Runnable listener : changeListeners) listener.run();
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    private Box box(String userId) {
        Box box = boxes.get(userId == null ? "" : userId);
        if (box == null) boxes.put(userId == null ? "" : userId, box = new Box());
        return box;
    }

    private Box box() {
        return box(currentUserId);
    }

    /** Sends the content through its class's encode / byte[] constructor, as it would travel. */
    private MessageContent roundTrip(MessageContent content) {
        byte[] data = content.encode();
        if (data == null) return content;
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        Class<? extends MessageContent> type = tag == null ? null : types.get(tag.value());
        if (type == null) type = content.getClass();
        try {
            Constructor<? extends MessageContent> constructor = type.getConstructor(byte[].class);
            MessageContent copy = constructor.newInstance((Object) data);
            copy.setMentionedInfo(content.getMentionedInfo());
            copy.setDestruct(content.isDestruct());
            if (copy.getExtra() == null) copy.setExtra(content.getExtra());
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot decode " + type, e);
        }
    }

    private Conversation conversationFor(Box box, Conversation.ConversationType type, String targetId) {
        Conversation conversation = box.conversations.get(key(type, targetId));
        if (conversation == null) {
            conversation = Conversation.obtain(type, targetId, null);
            Conversation.ConversationNotificationStatus status = box.notify.get(key(type, targetId));
            if (status != null) conversation.setNotificationStatus(status);
            box.conversations.put(key(type, targetId), conversation);
        }
        return conversation;
    }

    private static void showLatest(Conversation conversation, Message message) {
        conversation.setLatestMessage(message == null ? null : message.getContent());
        conversation.setObjectName(message == null ? null : message.getObjectName());
        conversation.setSentTime(message == null ? 0 : message.getSentTime());
    }

    private Message put(Box box, Message message) {
        if (message.getContent() != null) message.setContent(roundTrip(message.getContent()));
        message.setMessageId(++lastMessageId);
        if (message.getSentTime() == 0) message.setSentTime(System.currentTimeMillis());
        box.messages.add(message);
        Conversation conversation = conversationFor(box, message.getConversationType(), message.getTargetId());
        showLatest(conversation, message);
        MessageTag tag = message.getContent() == null ? null
                : message.getContent().getClass().getAnnotation(MessageTag.class);
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE
                && !message.getReceivedStatus().isRead()
                && tag != null && (tag.flag() & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED) {
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
        return message;
    }

    /** Stores a message of the current user (sent or inserted) and gives it an id and times. */
    public Message add(Message message) {
        Message stored;
        synchronized (this) {
            if (message.getSenderUserId() == null
                    && message.getMessageDirection() == Message.MessageDirection.SEND) {
                message.setSenderUserId(currentUserId);
            }
            stored = put(box(), message);
        }
        notifyChanged();
        return stored;
    }

    /** A sent private message also arrives in the target user's store. */
    public void deliver(Message sent) {
        // Only private messages reach another user's store in this stub; group and other
        // conversation types are never delivered to their members here, unlike the real IM
        // service, which delivers a sent group message to every member of the group.
        if (sent.getConversationType() != Conversation.ConversationType.PRIVATE
                || sent.getTargetId().equals(sent.getSenderUserId())) {
            return;
        }
        synchronized (this) {
            Message incoming = Message.obtain(sent.getSenderUserId(), sent.getConversationType(), sent.getContent());
            incoming.setSenderUserId(sent.getSenderUserId());
            incoming.setMessageDirection(Message.MessageDirection.RECEIVE);
            incoming.setSentStatus(Message.SentStatus.RECEIVED);
            incoming.setSentTime(sent.getSentTime());
            Box box = box(sent.getTargetId());
            box.unreceived.add(put(box, incoming));
        }
    }

    /** Runs when messages reach the current user's store from outside (the kit then hands them to the app). */
    public void setIncomingListener(Runnable listener) {
        incomingListener = listener;
    }

    /**
     * A message that a server sends into a conversation in senderId's name (an app server's group notice): it
     * reaches each user's store, decoded by the type the app registered for objectName; the current user's app
     * gets it at once, the others at their next connect. Without a registered type nobody can read it.
     */
    public void publish(Conversation.ConversationType type, String targetId, String senderId,
            Collection<String> userIds, String objectName, byte[] content) {
        boolean live = false;
        synchronized (this) {
            Class<? extends MessageContent> contentType = types.get(objectName);
            if (contentType == null) return;
            for (String userId : userIds) {
                Message incoming;
                try {
                    incoming = Message.obtain(targetId, type, contentType.getConstructor(byte[].class).newInstance((Object) content));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot decode " + contentType, e);
                }
                incoming.setSenderUserId(senderId);
                incoming.setMessageDirection(Message.MessageDirection.RECEIVE);
                incoming.setSentStatus(Message.SentStatus.RECEIVED);
                Box box = box(userId);
                box.unreceived.add(put(box, incoming));
                live |= userId.equals(currentUserId);
            }
        }
        if (live && incomingListener != null) incomingListener.run();
    }

    /** The current user's messages that the app has not had yet, oldest first; they count as received from now on. */
    public synchronized List<Message> takeUnreceived() {
        List<Message> list = new ArrayList<>(box().unreceived);
        box().unreceived.clear();
        return list;
    }

    private Message getMessage(int messageId) {
        for (Message message : box().messages) {
            if (message.getMessageId() == messageId) return message;
        }
        return null;
    }

    public synchronized List<Conversation> getConversations(Conversation.ConversationType... types) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation conversation : box().conversations.values()) {
            if (types == null || types.length == 0) {
                list.add(conversation);
            } else {
                for (Conversation.ConversationType type : types) {
                    if (conversation.getConversationType() == type) list.add(conversation);
                }
            }
        }
        Collections.sort(list, (a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1)
                : Long.compare(b.getSentTime(), a.getSentTime()));
        return list;
    }

    public synchronized Conversation getConversation(Conversation.ConversationType type, String targetId) {
        return box().conversations.get(key(type, targetId));
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        boolean removed;
        synchronized (this) {
            removed = box().conversations.remove(key(type, targetId)) != null;
        }
        notifyChanged();
        return removed;
    }

    /** Messages older than oldestMessageId (-1 or 0: from the newest), newest first, at most count. */
    public synchronized List<Message> getHistory(Conversation.ConversationType type, String targetId,
            String objectName, int oldestMessageId, int count) {
        List<Message> list = new ArrayList<>();
        List<Message> all = box().messages;
        for (int i = all.size() - 1; i >= 0 && list.size() < count; i--) {
            Message message = all.get(i);
            if (message.getConversationType() == type && message.getTargetId().equals(targetId)
                    && (oldestMessageId <= 0 || message.getMessageId() < oldestMessageId)
                    && (objectName == null || objectName.equals(message.getObjectName()))) {
                list.add(message);
            }
        }
        return list;
    }

    private void refreshLatest(Box box) {
        for (Conversation conversation : box.conversations.values()) {
            Message latest = null;
            for (Message message : box.messages) {
                if (message.getConversationType() == conversation.getConversationType()
                        && message.getTargetId().equals(conversation.getTargetId())) {
                    latest = message;
                }
            }
            showLatest(conversation, latest);
        }
    }

    public boolean deleteMessages(int[] messageIds) {
        boolean removed = false;
        synchronized (this) {
            Box box = box();
            for (Iterator<Message> it = box.messages.iterator(); it.hasNext(); ) {
                int id = it.next().getMessageId();
                for (int messageId : messageIds) {
                    if (id == messageId) {
                        it.remove();
                        removed = true;
                        break;
                    }
                }
            }
            refreshLatest(box);
        }
        notifyChanged();
        return removed;
    }

    /** Deletes every message of the conversation (and messages sent before beforeTime if it is > 0). */
    public boolean clearMessages(Conversation.ConversationType type, String targetId, long beforeTime) {
        synchronized (this) {
            Box box = box();
            for (Iterator<Message> it = box.messages.iterator(); it.hasNext(); ) {
                Message message = it.next();
                if (message.getConversationType() == type && message.getTargetId().equals(targetId)
                        && (beforeTime <= 0 || message.getSentTime() <= beforeTime)) {
                    it.remove();
                }
            }
            Conversation conversation = box.conversations.get(key(type, targetId));
            if (conversation != null) conversation.setUnreadMessageCount(0);
            refreshLatest(box);
        }
        notifyChanged();
        return true;
    }

    public boolean setTop(Conversation.ConversationType type, String targetId, boolean top, boolean create) {
        synchronized (this) {
            Box box = box();
            Conversation conversation = create ? conversationFor(box, type, targetId)
                    : box.conversations.get(key(type, targetId));
            if (conversation == null) return false;
            conversation.setTop(top);
        }
        notifyChanged();
        return true;
    }

    public void setNotificationStatus(Conversation.ConversationType type, String targetId,
            Conversation.ConversationNotificationStatus status) {
        synchronized (this) {
            Box box = box();
            box.notify.put(key(type, targetId), status);
            Conversation conversation = box.conversations.get(key(type, targetId));
            if (conversation != null) conversation.setNotificationStatus(status);
        }
        notifyChanged();
    }

    public synchronized int getUnreadCount(Conversation.ConversationType type, String targetId) {
        Conversation conversation = box().conversations.get(key(type, targetId));
        return conversation == null ? 0 : conversation.getUnreadMessageCount();
    }

    /** Marks received messages read (up to beforeTime if it is > 0) and drops the unread count. */
    public boolean clearUnread(Conversation.ConversationType type, String targetId, long beforeTime) {
        synchronized (this) {
            Box box = box();
            for (Message message : box.messages) {
                if (message.getConversationType() == type && message.getTargetId().equals(targetId)
                        && message.getMessageDirection() == Message.MessageDirection.RECEIVE
                        && (beforeTime <= 0 || message.getSentTime() <= beforeTime)) {
                    message.getReceivedStatus().setRead();
                }
            }
            Conversation conversation = box.conversations.get(key(type, targetId));
            if (conversation == null) return false;
            conversation.setUnreadMessageCount(0);
        }
        notifyChanged();
        return true;
    }

    public boolean setSentStatus(int messageId, Message.SentStatus status) {
        synchronized (this) {
            Message message = getMessage(messageId);
            if (message == null) return false;
            message.setSentStatus(status);
            refreshLatest(box());
        }
        notifyChanged();
        return true;
    }
}
