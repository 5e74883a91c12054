// Stands in for the IM SDK: a GIF image message with its data size.
package io.rong.message;

import android.net.Uri;

import java.io.File;

import org.json.JSONObject;

import io.rong.common.JSONUtils;
import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:GIFMsg", flag = MessageTag.ISCOUNTED)
public class GIFMessage extends MediaMessageContent {
    private long gifDataSize;

    public GIFMessage(byte[] data) {
        this(JSONUtils.read(data));
    }

    private GIFMessage(JSONObject json) {
        super(json);
        gifDataSize = json.optLong("gifDataSize");
    }

    public static GIFMessage obtain(Uri localUri) {
        GIFMessage message = new GIFMessage(new JSONObject());
        message.setLocalPath(localUri);
        if (localUri != null && localUri.getPath() != null) {
            message.gifDataSize = new File(localUri.getPath()).length();
        }
        return message;
    }

    public long getGifDataSize() {
        return gifDataSize;
    }

    @Override
    public byte[] encode() {
        // Width and height are not kept or encoded, unlike the SDK's GIFMessage.
        return encode("gifDataSize", gifDataSize);
    }

    public static final Creator<GIFMessage> CREATOR = JSONUtils.creator(GIFMessage::new, GIFMessage[]::new);
}
