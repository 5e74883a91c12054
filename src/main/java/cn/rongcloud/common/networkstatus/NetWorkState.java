/*
 * The three states that getState reports and that dispatch compares.
 */
package cn.rongcloud.common.networkstatus;

/**
 * Type of the active connection.
 */
public enum NetWorkState {
    WIFI,
    MOBILE,
    NONE
}
