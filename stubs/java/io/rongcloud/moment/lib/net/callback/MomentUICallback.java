// Stand-in for the moments module's result callback (io.rongcloud.moment, the maker's, not served).
package io.rongcloud.moment.lib.net.callback;

import android.os.Handler;
import android.os.Looper;

public abstract class MomentUICallback<T> {

    /** Hands the result to onSuccessOnUiThread on the main thread. */
    public void onSuccess(final T t) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onSuccessOnUiThread(t);
            }
        });
    }

    public abstract void onSuccessOnUiThread(T t);
}
