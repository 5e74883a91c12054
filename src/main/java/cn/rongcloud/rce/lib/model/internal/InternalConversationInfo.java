/*
 * Pairs the conversation entries with a long version number. Both are read-only once parsed.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.ConversationInfo;

import java.util.List;

/**
 * Result of GET /conversation.
 */
public class InternalConversationInfo {

    private List<ConversationInfo> data;
    private long version;

    public List<ConversationInfo> getData() {
        return data;
    }

    public long getVersion() {
        return version;
    }
}
