// Stands in for the IM SDK: JSON and Parcel helpers shared by the stand-in's message content classes.
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;
import java.util.function.Function;
import java.util.function.IntFunction;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.model.MessageContent;

public class JSONUtils {
    public static JSONObject read(byte[] data) {
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            RLog.e("JSONUtils", "bad message bytes: " + e.getMessage());
            return new JSONObject();
        }
    }

    /** Builds a JSON object from key, value pairs (null values are left out) and returns its bytes. */
    public static byte[] write(Object... keysAndValues) {
        return object(keysAndValues).toString().getBytes(StandardCharsets.UTF_8);
    }

    public static JSONObject object(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** A content parcels as its encoded bytes. */
    public static void writeToParcel(Parcel dest, MessageContent content) {
        dest.writeByteArray(content.encode());
    }

    public static <T extends MessageContent> Parcelable.Creator<T> creator(Function<byte[], T> decode,
            IntFunction<T[]> array) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                return decode.apply(source.createByteArray());
            }

            @Override
            public T[] newArray(int size) {
                return array.apply(size);
            }
        };
    }
}
