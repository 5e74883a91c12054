// Stands in for the IM SDK: an image message (thumbnail, local file, uploaded URL).
package io.rong.message;

import android.net.Uri;

import org.json.JSONObject;

import io.rong.common.JSONUtils;
import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends MediaMessageContent {
    private Uri thumUri;
    private boolean full;

    public ImageMessage(byte[] data) {
        this(JSONUtils.read(data));
    }

    private ImageMessage(JSONObject json) {
        super(json);
        String thumb = json.optString("thumUri", null);
        thumUri = thumb == null ? null : Uri.parse(thumb);
        full = json.optBoolean("full");
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        ImageMessage message = new ImageMessage(new JSONObject());
        message.thumUri = thumUri;
        message.setLocalPath(localUri);
        message.full = isFull;
        return message;
    }

    public Uri getThumUri() {
        return thumUri;
    }

    @Override
    public byte[] encode() {
        // Writes the thumbnail's URI string, whereas the SDK's ImageMessage embeds the thumbnail
        // image as Base64 under content.
        return encode("thumUri", thumUri == null ? null : thumUri.toString(), "full", full);
    }

    public static final Creator<ImageMessage> CREATOR = JSONUtils.creator(ImageMessage::new, ImageMessage[]::new);
}
