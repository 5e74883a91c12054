/*
 * Gson fills these ints from the configuration's password object. number, word and symbol use
 * their field names as JSON keys, and every value absent from the JSON stays 0.
 * FeatureConfigManager exposes the whole object and its security level.
 */
package cn.rongcloud.rce.lib.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * Password rules of the server configuration. Flags are 1 when the rule applies.
 */
public class Password {

    @SerializedName("max_length")
    private int maxLength;
    @SerializedName("min_length")
    private int minimumLength;
    @SerializedName("security_level")
    private int securityLevel;
    private int number;
    private int word;
    private int symbol;

    public int getMaxLength() {
        return maxLength;
    }

    public int getMinimumLength() {
        return minimumLength;
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public int getNumber() {
        return number;
    }

    public int getWord() {
        return word;
    }

    public int getSymbol() {
        return symbol;
    }
}
