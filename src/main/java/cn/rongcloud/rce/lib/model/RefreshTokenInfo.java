/*
 * Holds only the new token string, read-only and null until filled.
 */
package cn.rongcloud.rce.lib.model;

/**
 * Result of POST /user/refresh_token.
 */
public class RefreshTokenInfo {

    private String token;

    public String getToken() {
        return token;
    }
}
