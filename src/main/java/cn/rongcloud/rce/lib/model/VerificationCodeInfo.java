/*
 * Read-only holder of one string, code, with no setter.
 */
package cn.rongcloud.rce.lib.model;

/**
 * Result of POST /user/verify_code/{tel}/{code}.
 */
public class VerificationCodeInfo {

    private String code;

    public String getCode() {
        return code;
    }
}
