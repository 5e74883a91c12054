// Stands in for the IM SDK: base of every message content; subclasses encode to and decode from bytes.
package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * Holds no sender user info, unlike the SDK's MessageContent, which offers setUserInfo.
 */
public abstract class MessageContent implements Parcelable {
    private MentionedInfo mentionedInfo;
    private boolean destruct;
    private String extra;

    protected MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    public MentionedInfo getMentionedInfo() {
        return mentionedInfo;
    }

    public void setMentionedInfo(MentionedInfo mentionedInfo) {
        this.mentionedInfo = mentionedInfo;
    }

    public boolean isDestruct() {
        return destruct;
    }

    public void setDestruct(boolean destruct) {
        this.destruct = destruct;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
