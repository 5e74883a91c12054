/*
 * Holds one version record. There are no setters and no constructor arguments, so only reflection,
 * such as a JSON deserializer, sets the fields; Serializable lets it travel in an Intent or
 * Bundle.
 */
package cn.rongcloud.rce.lib.model;

import java.io.Serializable;

/**
 * The newest app version the server offers (GET /appversion).
 */
public class AppVersionInfo implements Serializable {

    private int versionCode;
    private String versionName;
    private String downloadUrl;
    private int forceUpgrade;
    private String releaseNote;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getForceUpgrade() {
        return forceUpgrade;
    }

    public String getReleaseNote() {
        return releaseNote;
    }
}
