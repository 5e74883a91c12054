/*
 * Wraps the AppVersionInfo entries under the key data. getData hands out the held list itself.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.AppVersionInfo;

import java.util.List;

/**
 * All released app versions (GET /appversion/all).
 */
public class HistoryVersionInfo {

    private List<AppVersionInfo> data;

    public List<AppVersionInfo> getData() {
        return data;
    }
}
