package cn.rongcloud.rce.lib.model;

/**
 * Join status of a group member request (passed through).
 */
public class GroupJoinStatusInfo {

}
