/*
 * Mutable bean for one group member. It merges membership data (order, nick name, alias,
 * timestamps, mute state) with staff data (name, mobile, portrait, user type, department). User
 * type and mute state are stored as int codes and turned into enums by their getters, and the mute
 * setter stores the enum's value code. GroupSingleMemberInfo extends this class for single-member
 * lookups.
 */
package cn.rongcloud.rce.lib.model;

import cn.rongcloud.rce.lib.GroupTask;

/**
 * A member of a group (GET /groups/{id}/members data[]) joined with its t_staff row. setId and
 * getMemberId name the same member id; setGroupMemberStatus and getMemberMuteStatus the same state.
 */
public class GroupMemberInfo {

    private String memberId;
    private String name;
    private String mobile;
    private String portraitUrl;
    /**
     * UserType code, converted by getUserType. There is no setter here, so it stays 0 unless
     * filled some other way.
     */
    private int userType;
    private int order;
    private String nickName;
    private String alias;
    private long createDt;
    private long updateDt;
    private int memberMuteStatus;
    /**
     * departPath, departName and executive can be set but have no getters in this class.
     */
    private String departPath;
    private String departName;
    private boolean executive;

    public String getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public long getCreateDt() {
        return createDt;
    }

    public long getUpdateDt() {
        return updateDt;
    }

    public void setDepartPath(String departPath) {
        this.departPath = departPath;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public void setExecutive(boolean executive) {
        this.executive = executive;
    }

    public void setId(String memberId) {
        this.memberId = memberId;
    }

    public UserType getUserType() {
        return UserType.valueOf(userType);
    }

    public GroupTask.GroupMemberMuteStatus getMemberMuteStatus() {
        return GroupTask.GroupMemberMuteStatus.valueOf(memberMuteStatus);
    }

    public void setGroupMemberStatus(GroupTask.GroupMemberMuteStatus status) {
        // Stores status.getValue(), the same code that getMemberMuteStatus reads back. A null
        // status throws NullPointerException.
        this.memberMuteStatus = status.getValue();
    }
}
