package cn.rongcloud.rce.lib.model;

/**
 * Result of applying to join a team (passed through).
 */
public class AddTeamResultInfo {

}
