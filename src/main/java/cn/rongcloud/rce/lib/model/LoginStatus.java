/*
 * Wraps a single-constant enum naming the login status value.
 */
package cn.rongcloud.rce.lib.model;

public class LoginStatus {
    /**
     * Sent to the server by name() as the login "status".
     */
    public enum LOGIN_STATUS {
        online
    }
}
