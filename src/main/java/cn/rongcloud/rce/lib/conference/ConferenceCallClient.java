/*
 * Exposes a single static init whose body is empty, so calling it has no effect and needs no
 * particular order.
 */
package cn.rongcloud.rce.lib.conference;

import cn.rongcloud.rce.lib.net.HttpClientHelper;

/**
 * Conference calls are not rebuilt here; TaskManager hands over the HTTP client they would use,
 * and nothing keeps it.
 */
public class ConferenceCallClient {

    public static void init(HttpClientHelper helper) {
    }
}
