// Stands in for the IM SDK: who a message mentions (everyone or listed users).
package io.rong.imlib.model;

import java.util.List;

public class MentionedInfo {
    public enum MentionedType { NONE, ALL, PART }

    private MentionedType type;
    private List<String> mentionedUserIdList;

    public MentionedInfo(MentionedType type, List<String> mentionedUserIdList) {
        this.type = type;
        this.mentionedUserIdList = mentionedUserIdList;
    }

    public MentionedType getType() {
        return type;
    }

    public List<String> getMentionedUserIdList() {
        return mentionedUserIdList;
    }
}
