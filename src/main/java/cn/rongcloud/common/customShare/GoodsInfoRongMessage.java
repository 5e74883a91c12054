/*
 * Custom RongCloud message content that carries a shared item's title, detail, image and id.
 * encode writes these four fields as UTF-8 JSON, and the byte-array constructor reads them back
 * under the same keys. writeToParcel and the Parcel constructor carry the same four fields in a
 * fixed order between Android components, and CREATOR wires in that constructor. The getters turn
 * missing values into empty strings, so readers never see null.
 */
package cn.rongcloud.common.customShare;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value and the JSON keys used in encode must match on every client that decodes this
 * message.
 */
@MessageTag(
        value = "customize_share_message",
        flag = MessageTag.ISCOUNTED)
public class GoodsInfoRongMessage extends MessageContent {

    /**
     * Nested message reference. Neither encode nor writeToParcel writes it, so it is lost after
     * sending or parceling.
     */
    private GoodsInfoRongMessage mGoodsInfoRongMessage;
    private String mTitle;
    private String mDetail;
    private String mImage;
    private String mId;

    public String getmId() {
        return mId == null ? "" : mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmTitle() {
        return mTitle == null ? "" : mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmDetail() {
        return mDetail == null ? "" : mDetail;
    }

    public void setmDetail(String mDetail) {
        this.mDetail = mDetail;
    }

    public String getmImage() {
        return mImage == null ? "" : mImage;
    }

    public void setmImage(String mImage) {
        this.mImage = mImage;
    }

    public GoodsInfoRongMessage getGoodsInfoRongMessage() {
        return mGoodsInfoRongMessage;
    }

    public void setGoodsInfoRongMessage(GoodsInfoRongMessage mGoodsInfoRongMessage) {
        this.mGoodsInfoRongMessage = mGoodsInfoRongMessage;
    }

    // 把消息对象转换为byte数组的方法
    @Override
    public byte[] encode() {
        // A null field is left out of the JSON, because org.json's put drops the key for a null
        // value. The decoder then leaves that field null.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("mTitle", mTitle);
            jsonObj.put("mDetail", mDetail);
            jsonObj.put("mImage", mImage);
            jsonObj.put("mId", this.mId);
            try {
                return jsonObj.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // On any failure, encode returns null instead of bytes.
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 给消息的数据赋值（解析message 字段到对象的属性中）
     *
     * @param data
     */
    public GoodsInfoRongMessage(byte[] data) {
        super(data);
        try {
            // A parse failure is only logged, and fields not yet read stay null. The has checks
            // let a payload with some keys missing still fill the rest.
            String jsonStr = new String(data, "UTF-8");
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("mTitle")) {
                this.mTitle = jsonObj.getString("mTitle");
            }
            if (jsonObj.has("mDetail")) {
                this.mDetail = jsonObj.getString("mDetail");
            }
            if (jsonObj.has("mImage")) {
                this.mImage = jsonObj.getString("mImage");
            }
            if (jsonObj.has("mId")) {
                this.mId = jsonObj.getString("mId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GoodsInfoRongMessage() {
    }

    public static final Creator<GoodsInfoRongMessage> CREATOR = new Creator<GoodsInfoRongMessage>() {
        @Override
        public GoodsInfoRongMessage createFromParcel(Parcel source) {
            return new GoodsInfoRongMessage(source);
        }

        @Override
        public GoodsInfoRongMessage[] newArray(int size) {
            return new GoodsInfoRongMessage[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * The write order of title, detail, image and id must match the read order in the Parcel
     * constructor, because parcels are read by position.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, mTitle);
        ParcelUtils.writeToParcel(dest, mDetail);
        ParcelUtils.writeToParcel(dest, mImage);
        ParcelUtils.writeToParcel(dest, mId);
    }

    public GoodsInfoRongMessage(Parcel in) {
        mTitle = ParcelUtils.readFromParcel(in);
        mDetail = ParcelUtils.readFromParcel(in);
        mImage = ParcelUtils.readFromParcel(in);
        mId = ParcelUtils.readFromParcel(in);
    }


}
