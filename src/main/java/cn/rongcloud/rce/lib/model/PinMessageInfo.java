/*
 * Serializable record of one pin, holding its creator, content, times and counters plus two nested
 * lists, attachments and receivers. Both nested types are Serializable too, so the whole object
 * graph can be written out. Nearly everything is read-only: only creatorName and confirmed have
 * setters, so a caller can fill in a display name and mark the pin confirmed locally.
 */
package cn.rongcloud.rce.lib.model;

import java.io.Serializable;
import java.util.List;

/**
 * A pin (DING message) as the server sends it (GET /pins/{uid}).
 */
public class PinMessageInfo implements Serializable {

    private String uid;
    private String creatorId;
    private String creatorName;
    private String content;
    /**
     * The times are raw long values. sortTime is kept apart from createTime and sendTime, and
     * nothing here derives one from another.
     */
    private long sortTime;
    private long createTime;
    private long sendTime;
    /**
     * delayed flags a scheduled send, and delaySendTime holds its time; nothing checks that the
     * two agree.
     */
    private boolean delayed;
    private long delaySendTime;
    /**
     * Counters are kept as given: unconfirmCount is not recomputed from receivers, nor
     * attachmentCount from attachments.
     */
    private int commentCount;
    private int unreadCommentCount;
    private int attachmentCount;
    private int unconfirmCount;
    private boolean confirmed;
    /**
     * Both lists stay null unless filled, so check them before iterating.
     */
    private List<Attachment> attachments;
    private List<Receiver> receivers;

    /** A file sent with the pin, played from its url. */
    public static class Attachment implements Serializable {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    /** A receiver of the pin and whether they confirmed it. */
    public static class Receiver implements Serializable {
        private String name;
        private boolean confirmed;

        public String getName() {
            return name;
        }

        public boolean getConfirmed() {
            return confirmed;
        }
    }

    public String getUid() {
        return uid;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getContent() {
        return content;
    }

    public long getSortTime() {
        return sortTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public boolean getDelayed() {
        return delayed;
    }

    public long getDelaySendTime() {
        return delaySendTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getUnreadCommentCount() {
        return unreadCommentCount;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public int getUnconfirmCount() {
        return unconfirmCount;
    }

    public boolean getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public List<Receiver> getReceivers() {
        return receivers;
    }
}
