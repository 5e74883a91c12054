/*
 * Turns a Boolean result into two main-thread hooks, one for yes and one for no.
 */
package cn.rongcloud.rce.lib;

/**
 * onSuccess(true) reaches onTrueOnUiThread; onSuccess(false) and onFail reach onFalseOnUiThread.
 */
public abstract class BooleanResultCallback extends SimpleResultCallback<Boolean> {

    @Override
    public void onSuccessOnUiThread(Boolean result) {
        // A null or false result counts as a failure and is reported with UNKNOWN.
        if (result != null && result) {
            onTrueOnUiThread();
        } else {
            onFalseOnUiThread(RceErrorCode.UNKNOWN);
        }
    }

    @Override
    public void onFailOnUiThread(RceErrorCode errorCode) {
        onFalseOnUiThread(errorCode);
    }

    public abstract void onTrueOnUiThread();

    /**
     * Optional; it does nothing by default.
     */
    public void onFalseOnUiThread(RceErrorCode errorCode) {
    }
}
