/*
 * Carries an asynchronous result: success with a value, or failure with an error code.
 */
package cn.rongcloud.rce.lib;

public interface Callback<T> {
    void onSuccess(T result);

    void onFail(RceErrorCode errorCode);
}
