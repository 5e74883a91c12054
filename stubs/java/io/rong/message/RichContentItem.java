// Stands in for the IM SDK: one article of a public-service message.
package io.rong.message;

import org.json.JSONObject;

import io.rong.common.JSONUtils;

public class RichContentItem {
    private final String title;
    private final String digest;
    private final String imageUrl;
    private final String url;

    public RichContentItem(JSONObject json) {
        title = json.optString("title", null);
        digest = json.optString("digest", null);
        imageUrl = json.optString("picurl", null);
        url = json.optString("url", null);
    }

    public JSONObject toJSON() {
        return JSONUtils.object("title", title, "digest", digest, "picurl", imageUrl, "url", url);
    }

    public String getTitle() {
        return title;
    }

    public String getDigest() {
        return digest;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
