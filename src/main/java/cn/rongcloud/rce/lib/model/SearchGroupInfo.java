/*
 * Mostly write-only bean that a search fills in for each matching group; only the member match
 * list can be read back.
 */
package cn.rongcloud.rce.lib.model;

import java.util.List;

/**
 * A group found by a search; matchMemberList holds the matching members
 * (SearchStaffInfo or GroupMemberInfo, depending on the search).
 */
public class SearchGroupInfo {

    private String id;
    private String groupName;
    private String groupPortraitUrl;
    /**
     * Bounds of the match in groupName. Unlike SearchStaffInfo there is no -1 default, so an unset
     * start reads 0.
     */
    private int groupNameMatchStart;
    private int groupNameMatchEnd;
    /**
     * Group kind as a raw int, not converted to GroupInfo.GroupType here.
     */
    private int type;
    private int memberCnt;
    /**
     * Raw List because its element type differs by search, so callers must cast each element to
     * the type they expect.
     */
    private List matchMemberList;

    public void setId(String id) {
        this.id = id;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupPortraitUrl(String groupPortraitUrl) {
        this.groupPortraitUrl = groupPortraitUrl;
    }

    public void setGroupNameMatchStart(int groupNameMatchStart) {
        this.groupNameMatchStart = groupNameMatchStart;
    }

    public void setGroupNameMatchEnd(int groupNameMatchEnd) {
        this.groupNameMatchEnd = groupNameMatchEnd;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMemberCnt(int memberCnt) {
        this.memberCnt = memberCnt;
    }

    public List getMatchMemberList() {
        return matchMemberList;
    }

    public void setMatchMemberList(List matchMemberList) {
        this.matchMemberList = matchMemberList;
    }
}
