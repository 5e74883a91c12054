/*
 * Attaches a session Cookie header to each outgoing OkHttp request, using a value read from a
 * private SharedPreferences store. It first looks up a fixed endpoint key whose value is sent as
 * is. If that lookup gives an empty string, it removes the port from the key, appends the
 * delimiter and cookie name, and reads a second entry. That entry is hex-encoded and serialized,
 * and decode turns it into a name=value pair. The header is added only when one of the two lookups
 * gives a non-empty value, and then the request continues down the chain.
 */
package cn.rongcloud.common.net.interceptor;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import cn.rongcloud.common.BuildConfig;
import cn.rongcloud.rce.lib.net.SerializableHttpCookie;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.HttpCookie;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the session cookie stored in SharedPreferences to every request.
 */
public class AddCookiesInterceptor implements Interceptor {
    private static final String REQUEST_COOKIE = "Cookie";
    private static final String RCE_COOKIE_STORE = "cookieStore1";
    private static final String TAG = "HTTP";
    private static final String COOKIE_PREFIX = "RCESESSIONID";
    private static final String SP_KEY_DELIMITER = "|";
    private final Context context;
    /**
     * Opened once in the constructor; intercept reopens it if it has become null, so later calls
     * never read through a null reference.
     */
    SharedPreferences cookieSp;
    public AddCookiesInterceptor(Context context) {
        this.context = context;

        cookieSp = this.context.getSharedPreferences(RCE_COOKIE_STORE, Context.MODE_PRIVATE);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();

        // The same key string is used for both lookups; the second lookup derives its key from
        // this one.
        String key = "https://api.example:1443/api";
        if (cookieSp == null) {
            cookieSp = context.getSharedPreferences(RCE_COOKIE_STORE, Context.MODE_PRIVATE);
            Log.d("wmz", "cookieSp未null");
        }
        Log.d("wmz", cookieSp.getAll().keySet() + " = cookieSpall");
        // 判断本地是否包含key
        if (!cookieSp.contains(key)) {
            Log.d("wmz","不包含cookiekey");
        }

        // The default "" stands for a missing entry, so a missing key and an empty stored value
        // are handled the same way.
        String cookieHeader = cookieSp.getString(key, "");
        Log.d("wmz", "add sessionId to interceptor ,from sp get cookie, key = " + key + " context = " + context + " cookieSp = " + cookieSp);
        //本地key 为空 ，去掉:port 后加上 |RCESESSIONID 再试一次
        if (cookieHeader.isEmpty()) {
            // Uri.getPort returns -1 when the key has no explicit port. In that case the key is
            // left unchanged and only the suffix is appended.
            int port = Uri.parse(key).getPort();
            if (-1 != port && key.contains("" + port)) {
                key = key.replace(":" + port, "");
            }

            // For example, a key ending in ":port/api" becomes ".../api|RCESESSIONID", which is
            // the form of the key for the serialized entry.
            key += SP_KEY_DELIMITER + COOKIE_PREFIX;
            cookieHeader = cookieSp.getString(key, "");
            // This entry holds a hex-encoded serialized cookie, unlike the first key. If decoding
            // fails, cookieHeader becomes "" and no header is added.
            if (!cookieHeader.isEmpty()) {
                HttpCookie cookie = decode(cookieHeader);
                cookieHeader = cookie != null ? cookie.getName() + "=" + cookie.getValue() : "";
            }

        }

        // The debug-only logging is wrapped so that an exception while logging cannot stop the
        // request.
        try {
            if (BuildConfig.BUILD_TYPE.toLowerCase().equals("debug")) {
                if (chain.request() != null && chain.request().url() != null) {
                    Log.d("ResponseCookie", "add sessionId to interceptor ,request url: " + chain.request().url().toString());
                }
                Log.d("ResponseCookie", "add sessionId to interceptor ,value: " + cookieHeader);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("wmz","wmzcookie empty = " + cookieHeader.isEmpty());
        // The value is empty when neither entry exists or when decoding returned null, and in that
        // case the request is sent without a Cookie header.
        if (!cookieHeader.isEmpty()) {
            builder.addHeader(REQUEST_COOKIE, cookieHeader);
        }

        return chain.proceed(builder.build());
    }

    /**
     * SP本地存的是编码的值，这里解码处理
     * @param encodedCookie
     * @return
     */
    public HttpCookie decode(String encodedCookie) {
        // Hex string to bytes, then Java deserialization of a SerializableHttpCookie, whose cookie
        // field is returned. IO or class-lookup errors are logged and give null. Both streams are
        // closed in the finally block whatever the outcome.
        byte[] bytes = hexStringToByteArray(encodedCookie);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        ObjectInputStream objectInputStream = null;
        HttpCookie cookie = null;
        try {
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            SerializableHttpCookie serializableHttpCookie = (SerializableHttpCookie) objectInputStream.readObject();
            cookie = serializableHttpCookie.cookie;
        } catch (IOException e) {
            Log.d(TAG, "IOException in decodeCookie", e);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "ClassNotFoundException in decodeCookie", e);
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                byteArrayInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cookie;
    }

    /**
     * Each pair of characters becomes one byte, high nibble first. For example, "4a" gives (4 <<
     * 4) + 10 = 74. With an odd-length input, charAt(i + 1) throws on the last unpaired character.
     */
    private byte[] hexStringToByteArray(String hexString) {
        int len = hexString.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return bytes;
    }
}
