/*
 * Maps numeric codes to constants and back. Each constant carries a default English message, which
 * the two-argument valueOf can replace with the server's text.
 */
package cn.rongcloud.rce.lib;

import android.text.TextUtils;

/**
 * Result codes of the app server (plus NOT_MODIFIED, the HTTP status, and the client-side codes).
 * valueOf(code, msg) keeps the server's message on the code, so getMessage() shows it.
 */
public enum RceErrorCode {
    SUCCESS(10000, "success"),
    USER_NO_LOGIN(10001, "not logged in"),
    USER_UNAUTHORIZED(10002, "no permission"),
    ARGUMENT_ERROR(10003, "argument error"),
    MISC_FAILURE(10004, "server failure"),
    USER_NOT_FOUND(10100, "user not found"),
    USER_USERNAME_PASSWORD_NOT_MATCH(10101, "user name and password do not match"),
    USER_ACCOUNT_LOCKED(10102, "account locked"),
    USER_DISABLED(10103, "account disabled"),
    USER_BLOCKED(10104, "account blocked"),
    USER_SEND_CODE_OVER_FREQUENCY(10105, "verification code requested too often"),
    USER_CODE_LOGIN_CODE(10106, "wrong or expired verification code"),
    USER_PASSWORD_FORMAT_ERROR(10107, "password format error"),
    USER_ACCOUNT_NEED_REGINER(10108, "account must be registered"),
    DEVICES_LOCKED(10109, "device locked"),
    STAFF_NOT_FOUND(10200, "staff not found"),
    EAB_DEPART_NOT_FOUND(10300, "department not found"),
    GROUP_HAS_DELETED(10600, "group deleted"),
    GROUP_MEMBER_NOT_FOUND(10655, "not a member of the group"),
    NOT_MODIFIED(304, "not modified"),
    UNKNOWN(-1, "unknown error"),
    NETWORK_ERROR(-2, "network error");

    private final int value;
    /**
     * Not final, because valueOf(int, String) writes it. Constants are shared, so the new text
     * stays for every later getMessage until another call replaces it.
     */
    private String message;

    RceErrorCode(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A linear search over all constants: 10101 gives USER_USERNAME_PASSWORD_NOT_MATCH, and any
     * value not listed, such as 99999, gives UNKNOWN.
     */
    public static RceErrorCode valueOf(int value) {
        for (RceErrorCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return UNKNOWN;
    }

    public static RceErrorCode valueOf(int value, String message) {
        RceErrorCode code = valueOf(value);
        // A null or empty message keeps the current text.
        if (!TextUtils.isEmpty(message)) {
            code.message = message;
        }
        return code;
    }
}
