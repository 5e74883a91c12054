package cn.rongcloud.rce.lib.model;

/**
 * A request to join a group, as the approval list shows it (passed through).
 */
public class GroupJoinApprovalInfo {

}
