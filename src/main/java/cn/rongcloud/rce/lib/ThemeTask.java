/*
 * A singleton task that does no work at login and instead offers helpers over the dispatcher's
 * HTTP client: file download with progress, multipart file upload, queries for the latest app
 * version and the version history, and request cancellation by tag. On init it applies the
 * server-configured maximum file size to the IM kit. Results from HttpClientHelper or OkHttp
 * callbacks are passed on to the caller's PinResultCallBack or SimpleResultCallback. The public
 * methods use taskDispatcher, which is set in onInit, so the dispatcher must initialize the task
 * first; only getAppVersion checks for that.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.GsonUtils;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.rce.lib.model.MediaTokenInfo;
import cn.rongcloud.rce.lib.model.PinResultCallBack;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.internal.GsonResultInfo;
import cn.rongcloud.rce.lib.model.internal.HistoryVersionInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.net.ProgressCallback;

import io.rong.imkit.utils.language.RongConfigurationManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class ThemeTask extends ITask {

    /**
     * getMediaToken接口
     */
    private static final String USER_GET_MEDIA_TOKEN = "/user/get_image_token";
    /**
     * 获取最新版本
     */
    private static final String APP_VERSION = "/appversion?platform=android&&version_code=%d";
    /**
     * 查询所有版本列表
     **/
    private static final String APP_VERSION_ALL = "/appversion/all?platforms=android";


    private ThemeTask() {
    }

    public static ThemeTask getInstance() {
        return SingleTonHolder.sIns;
    }


    @Override
    public void onInit(Context context, TaskDispatcher dispatcher) {
        super.onInit(context, dispatcher);
        // Reads the media server info held by FeatureConfigManager; TaskManager reaches this only
        // after a successful config sync.
        RongConfigurationManager.getInstance().setFileMaxSize(context, FeatureConfigManager.getInstance().getMediaServerInfo().getMaxSize());
    }

    @Override
    public void onLoginSuccess(String loginToken, StaffInfo curUser) {

    }

    /**
     * 取消网络请求 通过网络请求的tag
     *
     * @param tag 网络请求的tag
     */
    public void cancelRequest(String tag) {
        taskDispatcher.getHttpClientHelper().cancelRequest(tag);
    }

    public TaskDispatcher getTaskDispatcher() {
        return taskDispatcher;
    }

    /**
     * 下载文件
     *
     * @param url      下载文件的路径
     * @param path     文件保存的本地路径
     * @param callBack 下载文件状态回调
     */
    public void downloadFile(String url, String path, final PinResultCallBack callBack) {
        // Each event is passed straight to callBack, which must be non-null; progress values are
        // forwarded unchanged.
        taskDispatcher.getHttpClientHelper().downloadFile(url, path, null, new HttpClientHelper.Callback() {

            @Override
            public void onSuccess(Object result) {
                callBack.onSuccess();
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callBack.onFail(errorCode);
            }
        }, new ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                callBack.onProgress(progress);
            }
        });
    }

    /**
     * 上传图片文件
     *
     * @param file     文件
     * @param callback 上传回调
     */
    public void uploadFile(final File file, final SimpleResultCallback<String> callback) {
        uploadFile(file, MediaType.FILE_IMAGE.getName(), callback);
    }

    /**
     * 上传图片文件
     *
     * @param file     文件
     * @param callback 上传回调，返回头像地址
     */
    public void uploadFile(final File file, final String imageType, final SimpleResultCallback<String> callback) {
        // Every upload through this overload sends abbr=head alongside the file.
        Map<String, Object> params = new HashMap<>();
        params.put("abbr", "head");
        newUploadFile(file,params, callback);

    }


    /**
     * 上传图片文件
     *
     * @param file     文件
     * @param maps     其它参数
     * @param callback 上传回调，返回头像地址
     */
    public void newUploadFile(final File file, Map<String, Object> maps, final SimpleResultCallback<String> callback) {
        // Throws synchronously instead of reporting through the callback; a null file gives the
        // message "null file does not exist".
        if (file == null || !file.exists()) {
            throw new IllegalArgumentException(file + " file does not exist");
        }
        // A map supplied by the caller is changed in place: the file is added under the key
        // "file".
        if (maps == null) {
            maps = new HashMap<>();
        }
        maps.put("file", file);

        String imagePath = file.getAbsolutePath();
        // Posts to a fixed absolute address rather than a path relative to the app server, always
        // with the image type name.
        taskDispatcher.getHttpClientHelper().uploadFile(imagePath,
                "https://files.example:1443/api/apps/uploadFile", maps, MediaType.FILE_IMAGE.getName(), new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (callback != null) {
                            callback.onFail(RceErrorCode.NETWORK_ERROR);
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // An HTTP error or an answer whose code is not success reaches onFail.
                        if (!response.isSuccessful()) {
                            if (callback != null) {
                                callback.onFail(RceErrorCode.valueOf(response.code()));
                            }
                            return;
                        }
                        // Parsed with the raw GsonResultInfo class, so the result is checked to be
                        // a String before it is handed on.
                        GsonResultInfo<String> gsonResultInfo = GsonUtils.fromJson(response.body().string(), GsonResultInfo.class);

                        if (callback != null) {
                            // The server's numeric code is compared with SUCCESS, and its message
                            // is passed on with the error.
                            if (gsonResultInfo.getCode() != RceErrorCode.SUCCESS.getValue()) {
                                callback.onFail(RceErrorCode.valueOf(gsonResultInfo.getCode(), gsonResultInfo.getMsg()));
                            } else if (gsonResultInfo.getResult() instanceof String) {
                                callback.onSuccess(gsonResultInfo.getResult());
                            } else {
                                callback.onFail(RceErrorCode.UNKNOWN);
                            }
                        }

                    }
                },
                null
        );
    }


    /**
     * 获取上传token等相关信息
     */
    private void getMediaToken(final HttpClientHelper.Callback<MediaTokenInfo> callback) {
        // Uses a path relative to the app server and passes the outcome to callback unchanged.
        taskDispatcher.getHttpClientHelper().get(USER_GET_MEDIA_TOKEN, new HttpClientHelper.Callback<MediaTokenInfo>() {

            @Override
            public void onSuccess(MediaTokenInfo mediaTokenInfo) {
                callback.onSuccess(mediaTokenInfo);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    private String getUploadedUrl(String downloadUrl, String uploadKey, String uploadResult) {
        // Adds a trailing slash if it is missing, e.g. "base" becomes "base/". downloadUrl must be
        // non-empty, since substring is taken from length minus one.
        if ("/".equals(downloadUrl.substring(downloadUrl.length() - 1))) {
            //不做
        } else {
            downloadUrl = downloadUrl + "/";
        }

        String url = null;
        if (!TextUtils.isEmpty(uploadResult)) {
            try {
                JSONObject rcUrlObject = new JSONObject(uploadResult);
                JSONObject jsonObject = rcUrlObject.getJSONObject("rc_url");
                int type = jsonObject.getInt("type");
                String path = jsonObject.getString("path");
                // rc_url type 1 means path is used as is. For any other type, path is appended,
                // e.g. "base/" plus "a/b.jpg".
                if (type == 1) {
                    url = path;
                } else {
                    url = downloadUrl + path;
                }
            } catch (Exception e) {
                // Malformed JSON or a missing rc_url, type or path field leaves url null, so the
                // key-based address below is used.
                RceLog.i("WMMZITASK", "not private cloud : " + uploadResult);
            }
        }

        if (url == null) {
            // Used when uploadResult is empty or could not be parsed, e.g. "base/" plus key "k1"
            // gives "base/k1".
            return downloadUrl + uploadKey;
        }
        return url;
    }

    /**
     * 〈获取Android最新版本接口,获取发布的最新版本〉
     *
     * @param versionCode 当前版本
     */
    public void getAppVersion(final int versionCode, final SimpleResultCallback<AppVersionInfo> callback) {
        // Before initialization this returns without ever calling the callback.
        if (taskDispatcher == null) {
            return;
        }
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // Locale.US keeps the digits ASCII on any device locale; versionCode 42 gives
                // "/appversion?platform=android&&version_code=42".
                String url = String.format(Locale.US, APP_VERSION, versionCode);
                Log.d("wmz", "版本号请求" + url);
                taskDispatcher.getHttpClientHelper().get(url,
                        new HttpClientHelper.Callback<AppVersionInfo>() {
                            @Override
                            public void onSuccess(AppVersionInfo appVersion) {
                                callback.onSuccess(appVersion);
                            }

                            @Override
                            public void onFail(RceErrorCode errorCode) {
                                callback.onFail(errorCode);
                            }
                        });
            }
        });
    }

    /**
     * 〈查询所有版本列表〉
     */
    public void getHistoryVersionList(final SimpleResultCallback<HistoryVersionInfo> callback) {
        // Unlike getAppVersion, this has no initialization check and issues the request on the
        // caller's thread.
        taskDispatcher.getHttpClientHelper().get(APP_VERSION_ALL,
                new HttpClientHelper.Callback<HistoryVersionInfo>() {
                    @Override
                    public void onSuccess(HistoryVersionInfo versionInfos) {
                        callback.onSuccess(versionInfos);
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        callback.onFail(errorCode);
                    }
                });
    }

    /**
     * Holder idiom: the JVM creates the instance once, thread-safely, when getInstance first loads
     * this class.
     */
    private static class SingleTonHolder {
        private static ThemeTask sIns = new ThemeTask();
    }

    private enum MediaType {
        FILE_IMAGE(1, "image_jpeg"),
        FILE_AUDIO(2, "audio_amr"),
        FILE_VIDEO(3, "video_3gpp"),
        FILE_TEXT_PLAIN(4, "text_plain");

        /**
         * These defaults are always overwritten by the constructor.
         */
        private int value = 1;
        private String name = "";

        MediaType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }


        public String getName() {
            return name;
        }

        /**
         * A lookup despite its name: 3 gives FILE_VIDEO, and an unknown value such as 9 falls back
         * to FILE_TEXT_PLAIN.
         */
        public static MediaType setValue(int value) {
            for (MediaType type : MediaType.values()) {
                if (value == type.getValue()) {
                    return type;
                }
            }

            return FILE_TEXT_PLAIN;

        }
    }

    /**
     * Describes GsonResultInfo<type> as a parameterized type, so Gson can deserialize the result
     * field as the given type instead of a raw object; the owner is null, which treats the type as
     * not nested.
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


}
