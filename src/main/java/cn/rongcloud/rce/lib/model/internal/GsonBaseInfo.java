/*
 * Both fields are read-only. code is a plain int, so a missing code stays at the default 0.
 */
package cn.rongcloud.rce.lib.model.internal;

/**
 * Answer envelope without result: {"code", "msg"}.
 */
public class GsonBaseInfo {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
