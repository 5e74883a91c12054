package cn.rongcloud.common.net.interceptor;

import android.content.Context;

import com.tencent.mm.opensdk.utils.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 将响应中的 Set-Cookie 存入 RCE_COOKIE_STORE
 */
public class ResponseSetCookieIntercepter implements Interceptor {
    private static final String RESPONSE_SET_COOKIE = "Set-Cookie";
    private static final String RCE_COOKIE_STORE = "cookieStore1";
    private final Context context;

    public ResponseSetCookieIntercepter(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The request is sent first, because Set-Cookie is only on the response.
        Response proceed = chain.proceed(chain.request());

        // OkHttp's header() returns only the last value, so only one Set-Cookie is kept.
        String saveKie = proceed.header(RESPONSE_SET_COOKIE);
        if (saveKie != null && !saveKie.isEmpty()) {
            // This overwrites the entry that AddCookiesInterceptor reads first, and that value is
            // sent back verbatim, so only the name=value pair is kept, without the attributes
            // (Path, Expires, HttpOnly ...) that follow the first ';'.
            context.getSharedPreferences(RCE_COOKIE_STORE, Context.MODE_PRIVATE).edit().putString("https://api.example:1443/api", saveKie.split(";")[0].trim()).apply();
            Log.d("wmz", "saveKie");
        }
        return proceed;
    }
}
