/*
 * Plain mutable bean for one conversation's per-user settings. The target id and the conversation
 * type identify the conversation, and the pin-to-top flag, mute flag and background travel with
 * it. Every field has a getter and a setter, and nothing is validated, so a null targetId or
 * background is stored as given.
 */
package cn.rongcloud.rce.lib.model;

/**
 * Server-side settings of one conversation (GET /conversation) as t_conversation stores them.
 */
public class ConversationInfo {

    private String targetId;
    private int conversationType;
    private boolean top;
    private boolean mute;
    private String background;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }
}
