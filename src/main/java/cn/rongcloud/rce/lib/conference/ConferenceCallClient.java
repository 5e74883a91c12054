package cn.rongcloud.rce.lib.conference;

import cn.rongcloud.rce.lib.net.HttpClientHelper;

/**
 * Conference calls are not rebuilt here; TaskManager only hands over the HTTP client they use.
 */
public class ConferenceCallClient {

    private static HttpClientHelper httpClientHelper;

    public static void init(HttpClientHelper helper) {
        httpClientHelper = helper;
    }
}
