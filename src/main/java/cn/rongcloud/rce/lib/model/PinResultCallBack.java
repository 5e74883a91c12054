/*
 * Callback that reports a download's progress and its final success or RceErrorCode failure.
 */
package cn.rongcloud.rce.lib.model;

import cn.rongcloud.rce.lib.RceErrorCode;

/**
 * Progress and result of a download.
 */
public interface PinResultCallBack {

    void onSuccess();

    void onFail(RceErrorCode errorCode);

    void onProgress(int progress);
}
