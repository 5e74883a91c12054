/*
 * Read-mostly record of one join approval entry. Every field has a getter, and status is the only
 * field with a setter, so an entry can be updated in place once it has been handled.
 */
package cn.rongcloud.rce.lib.model;

/**
 * A request to join a group that its manager approves (GET /groups/receivers): the group, the
 * applicant (receiver), the member who invited them (requester), its status and its time. Status
 * is 0 while pending, then the GroupTask.GroupApproveOperation value it was handled with.
 */
public class GroupJoinApprovalInfo {

    private String groupId;
    private String groupName;
    private String receiverId;
    private String receiverName;
    private String requesterName;
    /**
     * Plain int with no enum conversion here; setStatus accepts any number without checking it
     * against the operation values.
     */
    private int status;
    private long updateDt;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getRequesterName() {
        return requesterName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUpdateDt() {
        return updateDt;
    }
}
