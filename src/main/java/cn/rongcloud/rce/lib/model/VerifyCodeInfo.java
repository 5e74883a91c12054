/*
 * Read-only holder of one string, code, with no setter.
 */
package cn.rongcloud.rce.lib.model;

/**
 * Result of POST /user/send_code/{type}/{tel}.
 */
public class VerifyCodeInfo {

    private String code;

    public String getCode() {
        return code;
    }
}
