// Stands in for the IM SDK: a public-service message with several articles.
package io.rong.imlib.publicservice.message;

import android.os.Parcel;

import java.util.ArrayList;

import org.json.JSONArray;

import io.rong.common.JSONUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.message.RichContentItem;

@MessageTag(value = "RC:PSMultiImgTxtMsg", flag = MessageTag.ISCOUNTED)
public class PublicServiceMultiRichContentMessage extends MessageContent {
    private final ArrayList<RichContentItem> messages = new ArrayList<>();

    public PublicServiceMultiRichContentMessage(byte[] data) {
        JSONArray items = JSONUtils.read(data).optJSONArray("articles");
        for (int i = 0; items != null && i < items.length(); i++) {
            messages.add(new RichContentItem(items.optJSONObject(i)));
        }
    }

    public ArrayList<RichContentItem> getMessages() {
        return messages;
    }

    @Override
    public byte[] encode() {
        JSONArray items = new JSONArray();
        for (RichContentItem item : messages) items.put(item.toJSON());
        return JSONUtils.write("articles", items);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JSONUtils.writeToParcel(dest, this);
    }

    public static final Creator<PublicServiceMultiRichContentMessage> CREATOR =
            JSONUtils.creator(PublicServiceMultiRichContentMessage::new, PublicServiceMultiRichContentMessage[]::new);
}
