/*
 * A singleton task that reads the current user's device management status from the app server. It
 * passes the result or error code straight to the caller's callback. It also holds the static
 * isNotification flag, which starts as true; nothing here changes it.
 */
package cn.rongcloud.rce.lib;

import cn.rongcloud.rce.lib.model.DevicesManagerStatusInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

/**
 * The current user's device management settings.
 */
public class DevicesManagerTask extends ITask {
    private static final String DEVICES_STATUS = "/devices/status";

    /**
     * Whether the phone still notifies while another client is online ("mobile_notify").
     */
    public static boolean isNotification = true;

    private static class SingleTonHolder {
        static DevicesManagerTask sIns = new DevicesManagerTask();
    }

    public static DevicesManagerTask getInstance() {
        return SingleTonHolder.sIns;
    }

    private DevicesManagerTask() {
    }

    /**
     * GET /devices/status.
     */
    public void getDevicesManagerStatus(final SimpleResultCallback<DevicesManagerStatusInfo> callback) {
        // The answer arrives through the dispatcher's HTTP helper and is forwarded unchanged.
        taskDispatcher.getHttpClientHelper().get(DEVICES_STATUS,
                new HttpClientHelper.Callback<DevicesManagerStatusInfo>() {
                    @Override
                    public void onSuccess(DevicesManagerStatusInfo result) {
                        // A null callback is allowed; the answer is then dropped.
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
