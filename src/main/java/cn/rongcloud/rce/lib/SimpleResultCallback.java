/*
 * Implements Callback by forwarding each outcome to a main-thread hook; only onSuccessOnUiThread
 * must be overridden, and failures are ignored by default.
 */
package cn.rongcloud.rce.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * A Callback whose results are handed to onSuccessOnUiThread / onFailOnUiThread on the main thread.
 */
public abstract class SimpleResultCallback<T> implements Callback<T> {

    @Override
    public void onSuccess(final T result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSuccessOnUiThread(result);
            }
        });
    }

    @Override
    public void onFail(final RceErrorCode errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onFailOnUiThread(errorCode);
            }
        });
    }

    public abstract void onSuccessOnUiThread(T result);

    public void onFailOnUiThread(RceErrorCode errorCode) {
    }

    private static void runOnUiThread(Runnable runnable) {
        // On the main thread the hook runs at once, inside onSuccess or onFail; from any other
        // thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Each post creates a new Handler on the main looper.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
