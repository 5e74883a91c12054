/*
 * Receives exactly one outcome per start call: a preview, a failed fetch, or a rejected address.
 */
package cn.rongcloud.common.share.linktask;

import cn.rongcloud.common.share.model.Link;

/**
 * Result of a LinkPreviewTask, called on the UI thread.
 */
public interface Callback {
    void onSuccess(Link link);

    /** The page could not be fetched. */
    void onFailed();

    /** The address is missing or not an http(s) URL. */
    void onMalformedUrl();
}
