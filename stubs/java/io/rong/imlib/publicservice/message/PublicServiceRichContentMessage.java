// Stands in for the IM SDK: a public-service message with one article.
package io.rong.imlib.publicservice.message;

import android.os.Parcel;

import org.json.JSONObject;

import io.rong.common.JSONUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.message.RichContentItem;

@MessageTag(value = "RC:PSImgTxtMsg", flag = MessageTag.ISCOUNTED)
public class PublicServiceRichContentMessage extends MessageContent {
    private RichContentItem message;

    public PublicServiceRichContentMessage(byte[] data) {
        JSONObject item = JSONUtils.read(data).optJSONObject("article");
        message = item == null ? null : new RichContentItem(item);
    }

    public RichContentItem getMessage() {
        return message;
    }

    @Override
    public byte[] encode() {
        return JSONUtils.write("article", message == null ? null : message.toJSON());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JSONUtils.writeToParcel(dest, this);
    }

    public static final Creator<PublicServiceRichContentMessage> CREATOR =
            JSONUtils.creator(PublicServiceRichContentMessage::new, PublicServiceRichContentMessage[]::new);
}
