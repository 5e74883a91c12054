/*
 * A plain Gson target for the rong_im object: four strings mapped by @SerializedName, each null
 * when missing. They are read through getters and have no setters, so only deserialization fills
 * them.
 */
package cn.rongcloud.rce.lib.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * IM settings of the server configuration.
 */
public class RongIMInfo {

    @SerializedName("app_key")
    private String appKey;
    @SerializedName("navi_server")
    private String naviServer;
    @SerializedName("media_server")
    private String mediaServer;
    @SerializedName("stats_server")
    private String statsServer;

    public String getAppKey() {
        return appKey;
    }

    public String getNaviServer() {
        return naviServer;
    }

    public String getMediaServer() {
        return mediaServer;
    }

    public String getStatsServer() {
        return statsServer;
    }
}
