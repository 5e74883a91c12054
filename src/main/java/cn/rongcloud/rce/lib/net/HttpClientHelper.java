/*
 * Wraps OkHttp to call one app server: JSON requests go through a cookie-aware client, and replies
 * are parsed with Gson into a typed result delivered to a Callback or ResultCallback. Each
 * get/post/put/delete builds its URL from BASE_URL plus a relative path, enqueues the call, and
 * sends every response to a handleResponse overload. That overload reads the generic type argument
 * from the callback's class, unwraps the server envelope and forwards the server's code to the
 * RceInterceptor. A separate client handles attachment downloads into the disk cache, and uploads
 * send multipart forms, with optional progress wrappers on both. Tags set on requests let
 * cancelRequest find and cancel queued or running calls.
 */
package cn.rongcloud.rce.lib.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.common.net.interceptor.AddCookiesInterceptor;
import cn.rongcloud.common.net.interceptor.ResponseSetCookieIntercepter;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.RceInterceptor;
import cn.rongcloud.rce.lib.event.Event;
import cn.rongcloud.rce.lib.log.LogUtils;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.model.internal.GsonResultInfo;
import cn.rongcloud.rce.lib.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import io.rong.common.RLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import org.greenrobot.eventbus.EventBus;

/**
 * The constructor builds both clients at once; calling init again replaces them without cancelling
 * calls already running on the old ones.
 */
public class HttpClientHelper {

    private static final String TAG = "WMZHttpClientHelper";
    /**
     * Receives the server result code of every reply that parses, after the callback has been
     * told.
     */
    private RceInterceptor interceptor;

    /**
     * Media type for every JSON request body built here (post, put and delete with params).
     */
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    /**
     * Plain string prefix: a relative path is appended with no separator added, so one of the two
     * must supply the slash.
     */
    private String BASE_URL ;

    public static final int DEFAULT_LIMIT = Integer.MAX_VALUE;
    public static final int DEFAULT_OFFSET = 0;

    /**
     * Client for API calls; the upload client and the second downloadFile client are derived from
     * it with newBuilder, so they share its dispatcher.
     */
    private OkHttpClient okHttpClient;
    /**
     * Client for the first downloadFile only; it has its own dispatcher, so cancelAllRequest and
     * cancelRequest do not reach its calls.
     */
    private OkHttpClient downloadClient;
    private Gson gson;

    /**
     * appServer is stored verbatim as BASE_URL, and context must be set before any cookie or file
     * method runs.
     */
    public HttpClientHelper(Context context, String appServer, RceInterceptor interceptor) {
        this.BASE_URL = appServer;
        this.interceptor = interceptor;
        this.context = context;
        init(context);
    }

    /**
     * The two cookie interceptors are application interceptors, so they run in the order added
     * around every call made through okHttpClient.
     */
    public void init(Context context) {
        //创建okHttpClient对象
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new ResponseSetCookieIntercepter(context))
                .addInterceptor(new AddCookiesInterceptor(context))
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);

        okHttpClient = builder
                .build();


        // Raises OkHttp's per-host concurrency limit from its default of 5 to 10; calls beyond
        // that wait in the dispatcher queue.
        okHttpClient.dispatcher().setMaxRequestsPerHost(10);

        // With serializeNulls, a params map entry such as id -> null is sent as "id":null instead
        // of being dropped.
        gson = new GsonBuilder().serializeNulls().create();

        initDownloadClient(context);

    }

    /**
     * 初始化下载模块
     * @param context
     */
    public void initDownloadClient(Context context) {
        // 日志显示级别
        HttpLoggingInterceptor.Level level= HttpLoggingInterceptor.Level.BODY;
        // 新建log拦截器
        HttpLoggingInterceptor loggingInterceptor=new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger(){
            @Override
            public void log(String message) {

                // Every logging line is routed to httpLog, whose body is empty, so BODY-level
                // output never reaches any log.
                httpLog("http", message);
            }
        });
        // BODY level makes the interceptor format headers and bodies before handing them to the
        // logger above.
        loggingInterceptor.setLevel(level);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor);

        downloadClient = builder
                .build();


        // Same per-host limit as the API client, counted separately because this client owns its
        // own dispatcher.
        downloadClient.dispatcher().setMaxRequestsPerHost(10);

    }

    // 日志输出已关闭，不做任何处理
    private static void httpLog ( String tag , String msg ) {
    }

    /**
     * handleResponse reads T from the implementing class's generic interface, so implementations
     * must name a concrete type argument, for example new Callback<GsonBaseInfo>() { ... }.
     */
    public interface Callback<T> {
        void onSuccess(T result);
        void onFail(RceErrorCode errorCode);
    }

    /**
     * Like Callback, but onFail also carries the envelope's result when the server answered with a
     * non-success code; transport and parse failures pass null.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);
        void onFail(RceErrorCode errorCode,T result);
    }

    public void cancelAllRequest ( ) {
        // Cancels queued and running calls on okHttpClient's dispatcher, which the upload client
        // and the second downloadFile client also use.
        okHttpClient.dispatcher().cancelAll();
    }

    /**
     * Writes the full stack trace to both RceLog and the Android log, prefixed with the URL that
     * failed.
     */
    private void printException(String url, Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        RceLog.e(TAG, url + " exception : " + sw.toString());
        Log.e(TAG, url + " exception : " + sw.toString());
        pw.close();
    }

    /**
     * Same as the params overload with no query string added.
     */
    public <T> void get(final String url, final Callback<T> callback) {
        get(url, null, callback);
    }

    public <T> void get(final String url, Map<String, String> params, final Callback<T> callback) {

        RceLog.d(TAG, url + " 请求参数 : " + params);
        // Params are added as encoded query parameters, for example {"page":"2"} gives BASE_URL +
        // url + "?page=2".
        HttpUrl.Builder urlBuilder = HttpUrl.parse(BASE_URL + url).newBuilder();
        if(params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        // Connection: close asks the server to drop the connection after this reply, so GETs do
        // not reuse pooled connections.
        Request request = new Request.Builder()
                .addHeader("Connection", "close")
                .url(urlBuilder.build())
                .build();
        // The OkHttp callbacks run on a dispatcher worker thread, so Callback methods are invoked
        // off the Android main thread.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // With a null callback the IOException is not even logged.
                if(callback != null) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, callback);
            }
        });
    }

    public <T> void post(String url, final Callback<T> callback) {
        // The cast picks the String overload; a null JSON string later becomes an empty body.
        post(url, (String)null, callback);
    }

    public <T> void post(String url, Map<String, ? extends Object> params, final Callback<T> callback) {
        RceLog.d(TAG, url + " 请求参数 : " + params);
        // A null map is passed on as a null JSON string rather than "null", which gives an empty
        // request body.
        post(url, params == null ? null : gson.toJson(params), callback);
    }

    public <T> void post(String url, Map<String, ? extends Object> params, final ResultCallback<T> callback) {
        RceLog.d(TAG, url + " 请求参数 : " + params);
        post(url, params == null ? null : gson.toJson(params), callback);
    }

    public <T> void post(String expandUrl, final String url, String json, final Callback<T> callback) {
        post(false, expandUrl, url, json, callback);
    }

    /**
     * Chooses the base: when expandUrl is null BASE_URL is used; otherwise replaceBase=true uses
     * expandUrl whole, and replaceBase=false replaces every "api" in BASE_URL, so a base ending
     * "/api/" with expandUrl "file" becomes one ending "/file/".
     */
    public <T> void post(boolean replaceBase, String expandUrl, final String url, String json, final Callback<T> callback) {
        String baseUrl = BASE_URL;
        if(expandUrl != null) {
            if(!replaceBase) {
                baseUrl = baseUrl.replace("api", expandUrl);
            } else {
                baseUrl = expandUrl;
            }
        }
        Request.Builder requestBuilder = new Request.Builder();
        try {
            // Request.Builder.url throws IllegalArgumentException for a string it cannot parse as
            // an HTTP URL.
            requestBuilder.url(baseUrl + url);
            if(json == null) {
                // POST needs a body, so a missing payload is sent as an empty JSON body.
                json = "";
            }
        } catch (IllegalArgumentException e) {
            // This failure is reported synchronously on the caller's thread, before anything is
            // enqueued.
            if(callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            }
            printException(baseUrl + url, e);
            return;
        }
        requestBuilder.post(RequestBody.create(JSON, json));
        final Request request = requestBuilder.build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG,"post failure");
                if(callback != null) {
                    // The log uses the relative url, while the argument-error path above logs the
                    // full base + url.
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, callback);
            }
        });
    }

    public <T> void post(final String url, String json, final Callback<T> callback) {
        post(null, url, json, callback);
    }

    /**
     * Unlike the Callback variant there is no replaceBase flag: a non-null expandUrl always
     * substitutes for "api" within BASE_URL.
     */
    public <T> void post(String expandUrl, final String url, String json, final ResultCallback<T> callback) {
        String baseUrl = BASE_URL;
        if(expandUrl != null) {
            baseUrl = baseUrl.replace("api", expandUrl);
        }
        Request.Builder requestBuilder = new Request.Builder();
        try {
            requestBuilder.url(baseUrl + url);
            if(json == null) {
                json = "";
            }
        } catch (IllegalArgumentException e) {
            if(callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR, null);
            }
            printException(baseUrl + url, e);
            return;
        }

        requestBuilder.post(RequestBody.create(JSON, json));
        final Request request = requestBuilder.build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG,"post failure");
                if(callback != null) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, callback);
            }
        });
    }

    public <T> void post(final String url, String json, final ResultCallback<T> callback) {
        post(null, url, json, callback);
    }

    /**
     * Always posts to BASE_URL + url and tags the request with url, so cancelRequest(url) can
     * cancel it while it is queued or running.
     */
    public <T> void postByTag(final String url, String json, final ResultCallback<T> callback) {
        Request.Builder requestBuilder = new Request.Builder();
        try {
            requestBuilder.url(BASE_URL + url);
            if(json == null) {
                json = "";
            }
        } catch (IllegalArgumentException e) {
            if(callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR, null);
            }
            printException(BASE_URL + url, e);
            return;
        }

        requestBuilder.post(RequestBody.create(JSON, json));
        final Request request = requestBuilder.tag(url).build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG,"post failure");
                if(callback != null) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, callback);
            }
        });
    }

    /**
     * The whole map is serialized to JSON and sent as the PUT body.
     */
    public <T> void put(String url, Map<String, ? extends Object> params, final Callback<T> callback) {
        put(url, gson.toJson(params), callback);
    }

    public <T> void put(final String url, String json, final Callback<T> callback) {
        // Unlike post, the json string is passed straight to the body with no null-to-empty
        // substitution.
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(BASE_URL + url)
                .put(body)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(callback != null) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, callback);
            }
        });
    }

    public <T> void delete(final String url, final Callback<T> callback) {
        delete(url, null, callback);
    }

    /**
     * A non-null map is sent as a JSON body on DELETE; with null params the request uses OkHttp's
     * empty DELETE body.
     */
    public <T> void delete(final String url, Map<String, ? extends Object> params, final Callback<T> callback) {
        Request.Builder requestBuilder = new Request.Builder()
                .url(BASE_URL + url);
        if(params != null) {
            requestBuilder.delete(RequestBody.create(JSON, gson.toJson(params)));
        } else {
            requestBuilder.delete();
        }

        Request request = requestBuilder.build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(callback != null) {
                    printException(url, e);
                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, callback);
            }
        });
    }

    /**
     * Describes the type GsonResultInfo<type> at runtime so Gson can build the envelope with its
     * result field already typed, for example type List<String> gives
     * GsonResultInfo<List<String>>.
     */
    private static class ResultType implements ParameterizedType {

        private final Type type;

        public ResultType(Type type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return GsonResultInfo.class;
        }
    }

    /**
     * 请求 token，params 作为查询参数附加到 url 上
     */
    public <T> void getToken(final String url, Map<String, String> params, final Callback<T> callback) {
        // Same URL building as get, but without the Connection: close header and without logging
        // the params or a network failure.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(BASE_URL + url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        Request request = new Request.Builder().url(urlBuilder.build()).build();

        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {

                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                handleResponse(url, call, response, callback);
            }
        });
    }

    /**
     * Filled lazily by getCookie or clearAllCookie; both open the same preferences file by name.
     */
    private SharedPreferences cookieSp;
    private static final String RCE_COOKIE_STORE = "cookieStore1";

    public String getCookie() {
        // The stored cookie string is looked up under BASE_URL normalized by URI.toString().
        URI uri = URI.create(BASE_URL);
        cookieSp = context.getSharedPreferences(RCE_COOKIE_STORE, Context.MODE_PRIVATE);
        String cookiesStr = cookieSp.getString(uri.toString(), "");
        // A missing or empty entry is reported as null, so callers never get an empty string.
        if (cookiesStr == null || cookiesStr.isEmpty()) {
            Log.d("wmz","cookie null");
            return null;
        }
        return cookiesStr;
    }

    /**
     * Attachments from the first downloadFile live in a "file" subfolder of the app's disk cache
     * directory.
     */
    public File getFileDirectory() {
        return new File(Utils.getFileDiskCacheDir(context),"file");
    }

    public File getFilePath(final String fileName){
        return new File(getFileDirectory(),fileName);
    }

    /**
     * True only when a file named fileName exists in getFileDirectory(), the same place the first
     * downloadFile writes to and checks.
     */
    public boolean checkFileExists(String fileUrl, final String fileName) {
        File file = getFilePath(fileName);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    private Context context;

    /**
     * Clears every key in the preferences file, not just the entry for BASE_URL.
     */
    public void clearAllCookie() {
        if(cookieSp == null) cookieSp = context.getSharedPreferences(RCE_COOKIE_STORE, Context.MODE_PRIVATE);
        cookieSp.edit().clear().apply();
        Log.d("wmz","cookie 被清除");
    }

    /**
     * 下载附件
     */
    public void downloadFile(String url, final String fileName, final Callback callback, final ProgressCallback progressCallback) {
        // Both paths are computed before the call so the response handler writes to the same file
        // the exists() shortcut checks.
        final File directory = getFileDirectory();
        final File file = getFilePath(fileName);

        // An existing file counts as complete: progress jumps to 100 and success fires
        // synchronously with no network call.
        if (file.exists()) {
            RLog.e(TAG, "download file,file already exists ,path:" + file.getAbsolutePath());

            if (progressCallback != null) {
                progressCallback.onProgress(100);
            }

            if (callback != null) {
                callback.onSuccess(file.getAbsolutePath());
            }
            return;
        }

        OkHttpClient client = downloadClient;
        // Progress needs a network interceptor that wraps the raw response body; clearing the
        // builder's list first keeps exactly one such wrapper, and downloadClient itself is left
        // unchanged.
        if(progressCallback != null) {
            OkHttpClient.Builder clientBuilder = client.newBuilder();
            clientBuilder.networkInterceptors().clear();
            client = clientBuilder.addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    // 拦截
                    Response originalResponse = chain.proceed(chain.request());
                    // 包装响应体并返回
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), progressCallback))
                            .build();
                }
            }).build();
        }

        // The download URL is absolute and not prefixed with BASE_URL.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

        // Tagged with the url, but the call runs on downloadClient's dispatcher, which
        // cancelRequest does not search.
        client.newCall(new Request.Builder().url(urlBuilder.build()).tag(url).build()).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {

                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // An HTTP error status is mapped to an error code through
                    // RceErrorCode.valueOf(int) and nothing is written to disk.
                    if (!response.isSuccessful()) {
                        if (null != callback) {

                            callback.onFail(RceErrorCode.valueOf(response.code()));
                        }
                        return;
                    }
                    if (response.body() == null) {
                        if (null != callback) {

                            callback.onFail(RceErrorCode.NETWORK_ERROR);
                        }
                        return;
                    }

                    // The cache subfolder is created on the first download, when it does not exist
                    // yet.
                    if (!directory.exists())
                        directory.mkdirs();

                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);

                    // Copies the body in 2048-byte chunks until read returns -1 at end of stream.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();

                    if (callback != null) {

                        callback.onSuccess(file.getAbsolutePath());
                    }

                } catch (Exception e) {
                    // Any failure during the copy lands here, including a failed mkdirs that makes
                    // opening the output stream throw.
                    e.printStackTrace();
                    // 删除未下载完整的文件，避免下次被当作已下载
                    if (file.exists()) {
                        file.delete();
                    }
                    if (callback != null) {

                        callback.onFail(RceErrorCode.NETWORK_ERROR);
                    }
                } finally {
                    // Each stream is closed in its own try so a failure closing one still lets the
                    // other and the response close.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    response.close();
                }
            }
        });
    }

    /**
     * 下载附件
     */
    public void downloadFile(String url,final String fileName,Map<String, String> params, final Callback callback, final ProgressCallback progressCallback) {

        // Uses the cookie-aware API client, so the request carries the same cookies as API calls.
        OkHttpClient client = okHttpClient;
        if(progressCallback != null) {
            client = client.newBuilder().addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // 拦截
                    Response originalResponse = chain.proceed(chain.request());
                    // 包装响应体并返回
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), progressCallback))
                            .build();
                }
            }).build();
        }

        // Params become encoded query parameters on the absolute download URL.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        client.newCall(new Request.Builder().url(urlBuilder.build()).tag(url).build()).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {

                    callback.onFail(RceErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is read only when a callback is present.
                if (callback != null) {
                    if (!response.isSuccessful()) {
                        // The status code stays readable after close, so it can still be mapped
                        // for onFail.
                        response.close();
                        callback.onFail(RceErrorCode.valueOf(response.code()));
                        return;
                    }
                    try {
                        BufferedSource source = response.body().source();
                        // The target is the attachment download folder, not getFileDirectory();
                        // Okio.sink opens a FileOutputStream, so an existing file with this name
                        // is overwritten.
                        BufferedSink sink = Okio.buffer(Okio.sink(new File(Utils.getAttachDownloadDir(context), fileName)));
                        source.readAll(sink);
                        sink.flush();
                        sink.close();
                        source.close();
                        // Success passes null instead of a path, since the caller already knows
                        // fileName.
                        callback.onSuccess(null);
                    } catch (Exception e) {
                        callback.onFail(RceErrorCode.NETWORK_ERROR);
                    }
                }
            }
        });
    }

    /**
     * 上传文件
     * @param paramsMap 参数包括上传的文件，文件作为表单提交，其余参数拼接到 url 上
     */
    public void uploadFile(String requestTag, String url, Map<String, Object> paramsMap, String type, final okhttp3.Callback responseCallback, final ProgressCallback progressCallback) {
        // Any exception thrown while building the form or the request falls to the catch at the
        // end and becomes a single onFailure.
        try {
            //创建表单请求体
            MultipartBody.Builder multipartBody = new MultipartBody.Builder();
            //设置类型
            multipartBody.setType(MultipartBody.FORM);
            //追加参数
            for (String key : paramsMap.keySet()) {
                // Values that are not File objects go into the URL query; File values become form
                // parts.
                Object object = paramsMap.get(key);
                if (!(object instanceof File)) {
                    // The first query value starts with "?" and later ones with "&", for example
                    // url "/up" with a -> 1 then b -> "x y" gives "/up?a=1&b=x%20y"; only values
                    // are encoded, keys are inserted as given.
                    if(!url.contains("?")){
                        url+=String.format("?%s=%s",key,Uri.encode(String.valueOf(object)));
                    }else{
                        url+=String.format("&%s=%s",key,Uri.encode(String.valueOf(object)));
                    }
                } else {
                    //追加文件
                    File file = (File) object;
                    // The whole file is read into memory so the part is built from a byte array of
                    // known length.
                    Buffer buffer = new Buffer();
                    Source source = Okio.source(file);
                    buffer.writeAll(source);
                    // Every file part uses the same content type from the type argument.
                    multipartBody.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse(type), buffer.readByteArray()));
                }
            }
            RequestBody requestBody = multipartBody.build();
            // The progress wrapper is built around a second multipartBody.build(); the unwrapped
            // body built just above is discarded.
            if (progressCallback != null) {
                requestBody = new ProgressRequestBody(multipartBody.build(), progressCallback);
            }
            Request request = new Request.Builder().url(url).tag(requestTag).post(requestBody).build();
            // Derived with newBuilder, so it shares okHttpClient's dispatcher and interceptors,
            // and cancelRequest(requestTag) reaches these calls.
            OkHttpClient uploadClient = okHttpClient.newBuilder()
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            uploadClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    responseCallback.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        BufferedSource source = response.body().source();
                        // Buffers the whole response, then logs a clone so the body is still
                        // unread when responseCallback gets it.
                        source.request(Long.MAX_VALUE);
                        LogUtils.json(TAG,"上传图片",source.buffer().clone().readString(Charset.forName("UTF-8")));
                    } catch (IOException e) {
                    }
                    // The response is passed on unconsumed and unclosed; closing it is left to
                    // responseCallback.
                    responseCallback.onResponse(call, response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A missing file or a malformed url fails here, before any call is made.
            responseCallback.onFailure(null, e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }

    /**
     * Tags are compared with equals against the request tag; the post, downloads and upload above
     * set the url or requestTag, and plain get/post/put/delete requests carry none of these tags.
     */
    public void cancelRequest(String tag) {
        if(TextUtils.isEmpty(tag)) return;
        // Both queued and running calls are scanned so a matching call is cancelled whichever
        // state it is in.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Serves the Callback-based get, post, put, delete and getToken replies: it logs the body,
     * checks the HTTP status, parses the envelope into T, then notifies the interceptor.
     */
    private <T> void handleResponse(String url, Call call, Response response, Callback<T> callback) {
        try {
            BufferedSource source = response.body().source();
            // request(Long.MAX_VALUE) pulls the entire body into the source buffer; reading a
            // clone logs it without draining what the parser reads below.
            source.request(Long.MAX_VALUE);
            LogUtils.json(TAG, url, source.buffer().clone().readString(Charset.forName("UTF-8")));
        } catch (IOException e) {
        }
        if(callback != null) {
            // A non-2xx status short-circuits with a code mapped from the HTTP status; the
            // interceptor is not called.
            if (!response.isSuccessful()) {

                callback.onFail(RceErrorCode.valueOf(response.code()));
                return;
            }
            // Takes the first generic interface of the callback's class; a callback whose class is
            // not declared as Callback<SomeType> gives no ParameterizedType here, so the cast
            // throws.
            Type parameterizedType = ((ParameterizedType)(callback.getClass().getGenericInterfaces()[0])).getActualTypeArguments()[0];
            int responseCode;

            try {
                responseCode = 0;
                // When T is exactly GsonBaseInfo the body is parsed as the bare envelope and
                // passed through whole.
                if (parameterizedType instanceof Class && parameterizedType.equals(GsonBaseInfo.class)) {
                    GsonBaseInfo info =gson.fromJson(response.body().string(), GsonBaseInfo.class);
                    if(info.getCode() == RceErrorCode.SUCCESS.getValue()) {

                        callback.onSuccess((T) info);
                    } else {

                        callback.onFail(RceErrorCode.valueOf(info.getCode(), info.getMsg()));
                    }
                    responseCode =info.getCode();
                } else {
                    // Other T types are parsed as GsonResultInfo<T>; success hands over only the
                    // result field, not the envelope.
                    GsonResultInfo info = gson.fromJson(new JsonReader(response.body().charStream()), new ResultType(parameterizedType));

                    if(info.getCode() == RceErrorCode.SUCCESS.getValue()) {

                        callback.onSuccess((T) info.getResult());
                    } else if (info.getCode() == RceErrorCode.USER_NO_LOGIN.getValue()) {
                        // For the not-logged-in code an OutLoginEvent is posted on the default
                        // EventBus and the callback receives neither onSuccess nor onFail.
                        EventBus.getDefault().post(new Event.OutLoginEvent());
                    } else {

                        callback.onFail(RceErrorCode.valueOf(info.getCode(), info.getMsg()));
                    }
                    responseCode =info.getCode();
                }
                // Runs after the callback for every parsed reply, success or not, mapping the
                // server code through RceErrorCode.valueOf(int).
                interceptor.intercept(RceErrorCode.valueOf(responseCode));
            } catch (JsonSyntaxException e) {
                // Malformed JSON is reported as a network error, and the interceptor is skipped.
                printException(url, e);
                callback.onFail(RceErrorCode.NETWORK_ERROR);
            } catch (IOException e) {
                printException(url, e);
                callback.onFail(RceErrorCode.NETWORK_ERROR);
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as the Callback overload, but without body logging, with partial results passed on
     * failure, and with the response always closed at the end.
     */
    private <T> void handleResponse(String url, Call call, Response response, ResultCallback<T> callback) {
        if(callback != null) {
            if (!response.isSuccessful()) {
                // Closed before onFail since this path never reads the body.
                response.close();
                callback.onFail(RceErrorCode.valueOf(response.code()), null);
                return;
            }
            // Same reflection rule: the callback's class must be declared as
            // ResultCallback<SomeType>.
            Type parameterizedType = ((ParameterizedType)(callback.getClass().getGenericInterfaces()[0])).getActualTypeArguments()[0];
            int responseCode;
            try {
                responseCode = 0;
                if (parameterizedType instanceof Class && parameterizedType.equals(GsonBaseInfo.class)) {
                    GsonBaseInfo info =gson.fromJson(response.body().string(), GsonBaseInfo.class);
                    if(info.getCode() == RceErrorCode.SUCCESS.getValue()) {

                        callback.onSuccess((T) info);
                    } else {

                        callback.onFail(RceErrorCode.valueOf(info.getCode(), info.getMsg()), null);
                    }
                    responseCode =info.getCode();
                } else {
                    GsonResultInfo info = gson.fromJson(new JsonReader(response.body().charStream()), new ResultType(parameterizedType));

                    if(info.getCode() == RceErrorCode.SUCCESS.getValue()) {

                        callback.onSuccess((T) info.getResult());
                    } else if (info.getCode() == RceErrorCode.USER_NO_LOGIN.getValue()) {
                        EventBus.getDefault().post(new Event.OutLoginEvent());
                    } else {

                        // On a non-success code the typed result from the envelope is passed
                        // along, so callers can inspect the data the server returned with the
                        // error.
                        callback.onFail(RceErrorCode.valueOf(info.getCode(), info.getMsg()),(T)info.getResult());
                    }
                    responseCode =info.getCode();
                }
                interceptor.intercept(RceErrorCode.valueOf(responseCode));
            } catch (JsonSyntaxException e) {
                Log.i("Test","333333333333");
                printException(url, e);
                callback.onFail(RceErrorCode.NETWORK_ERROR, null);
            } catch (IOException e) {
                Log.i("Test","44444444444444");
                printException(url, e);
                callback.onFail(RceErrorCode.NETWORK_ERROR, null);
                e.printStackTrace();
            } finally {
                // Closing in finally frees the connection on success, server error and parse
                // failure alike.
                response.close();
            }
        }
    }
}
