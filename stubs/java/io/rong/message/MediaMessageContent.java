// Stands in for the IM SDK: base of messages that carry a file (local path and uploaded URL).
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import io.rong.common.JSONUtils;
import io.rong.imlib.model.MessageContent;

public abstract class MediaMessageContent extends MessageContent {
    private Uri localPath;
    private Uri mediaUrl;
    private String name;

    protected MediaMessageContent() {
    }

    protected MediaMessageContent(JSONObject json) {
        localPath = uri(json.optString("localPath", null));
        mediaUrl = uri(json.optString("remoteUrl", null));
        name = json.optString("name", null);
        setExtra(json.optString("extra", null));
    }

    private static Uri uri(String value) {
        return value == null ? null : Uri.parse(value);
    }

    /** Encodes the media fields together with the subclass's key, value pairs. */
    protected byte[] encode(Object... more) {
        JSONObject json = JSONUtils.object(more);
        try {
            json.putOpt("localPath", localPath == null ? null : localPath.toString());
            // Every media type stores its uploaded URL under remoteUrl here, whereas the SDK's
            // ImageMessage uses imageUri.
            json.putOpt("remoteUrl", mediaUrl == null ? null : mediaUrl.toString());
            json.putOpt("name", name);
            json.putOpt("extra", getExtra());
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JSONUtils.writeToParcel(dest, this);
    }
}
