// Stands in for the IM SDK: a file message (name, size, uploaded URL).
package io.rong.message;

import org.json.JSONObject;

import io.rong.common.JSONUtils;
import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:FileMsg", flag = MessageTag.ISCOUNTED)
public class FileMessage extends MediaMessageContent {
    public FileMessage(byte[] data) {
        this(JSONUtils.read(data));
    }

    private FileMessage(JSONObject json) {
        super(json);
    }

    public String getFileUrl() {
        return getMediaUrl() == null ? null : getMediaUrl().toString();
    }

    @Override
    public byte[] encode() {
        // No size or type is encoded, unlike the SDK's FileMessage.
        return encode(new Object[0]);
    }

    public static final Creator<FileMessage> CREATOR = JSONUtils.creator(FileMessage::new, FileMessage[]::new);
}
