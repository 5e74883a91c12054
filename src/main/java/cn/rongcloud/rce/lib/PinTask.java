/*
 * Thin wrappers over the app server's pin endpoints. Each one builds a path or body, sends it
 * through the dispatcher's HTTP helper, and hands the answer or error code to a
 * SimpleResultCallback, which delivers it on the main thread. pinConfirm and getPinByUidFromServer
 * accept a null callback; createPin and getPinList need a non-null one.
 */
package cn.rongcloud.rce.lib;

import cn.rongcloud.rce.lib.model.PinMessageInfo;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pins (DING messages) on the app server.
 */
public class PinTask extends ITask {
    private static final String PIN_LIST = "/pins";
    /**
     * %s takes the pin uid, so uid abc becomes /pins/abc; PIN_CONFIRM adds /confirm after it.
     */
    private static final String PIN_INFO = "/pins/%s";
    private static final String PIN_CONFIRM = "/pins/%s/confirm";

    private static class SingleTonHolder {
        static PinTask sIns = new PinTask();
    }

    public static PinTask getInstance() {
        return SingleTonHolder.sIns;
    }

    private PinTask() {
    }

    /**
     * POST /pins/{uid}/confirm: the current user confirms having read the pin.
     */
    public void pinConfirm(String pinUid, final BooleanResultCallback callback) {
        // This post overload takes no parameters; the uid in the path identifies the pin.
        taskDispatcher.getHttpClientHelper().post(String.format(PIN_CONFIRM, pinUid),
                new HttpClientHelper.Callback<GsonBaseInfo>() {
                    @Override
                    public void onSuccess(GsonBaseInfo result) {
                        if (callback != null) {
                            // The answer body is not read; any success becomes true, which
                            // BooleanResultCallback routes to onTrueOnUiThread.
                            callback.onSuccess(true);
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        // Errors pass through unchanged; BooleanResultCallback sends them to
                        // onFalseOnUiThread.
                        if (callback != null) {
                            callback.onFail(errorCode);
                        }
                    }
                });
    }

    /**
     * POST /pins: sends a pin with this content to the receivers; answers the new pin.
     */
    public void createPin(String content, List<String> receiverIds, final SimpleResultCallback<PinMessageInfo> callback) {
        Map<String, Object> params = new HashMap<>();
        // The body holds the keys content and receiver_ids, with the id list put in as a list, not
        // joined into one string.
        params.put("content", content);
        params.put("receiver_ids", receiverIds);
        taskDispatcher.getHttpClientHelper().post(PIN_LIST, params,
                new HttpClientHelper.Callback<PinMessageInfo>() {
                    @Override
                    public void onSuccess(PinMessageInfo result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        callback.onFail(errorCode);
                    }
                });
    }

    /**
     * GET /pins: the pins the current user created or received, newest first.
     */
    public void getPinList(final SimpleResultCallback<List<PinMessageInfo>> callback) {
        // Only the path is sent; which pins come back, and in what order, is up to the server.
        taskDispatcher.getHttpClientHelper().get(PIN_LIST,
                new HttpClientHelper.Callback<List<PinMessageInfo>>() {
                    @Override
                    public void onSuccess(List<PinMessageInfo> result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        callback.onFail(errorCode);
                    }
                });
    }

    /**
     * GET /pins/{uid}; callback may be null.
     */
    public void getPinByUidFromServer(String pinUid, final SimpleResultCallback<PinMessageInfo> callback) {
        // Nothing is cached here; every call goes to the server.
        taskDispatcher.getHttpClientHelper().get(String.format(PIN_INFO, pinUid),
                new HttpClientHelper.Callback<PinMessageInfo>() {
                    @Override
                    public void onSuccess(PinMessageInfo result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        if (callback != null) {
                            callback.onFail(errorCode);
                        }
                    }
                });
    }
}
