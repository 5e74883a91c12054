/*
 * Wraps one Android CountDownTimer at a time and passes its ticks and its end to a listener that
 * can be set. Each startDown cancels any running countdown first, so only the latest one reports.
 * The listener is read at each callback, so it can be set or cleared while counting.
 */
package cn.rongcloud.rce.kit.ui.util.downtime;

import android.os.CountDownTimer;

/**
 * A countdown that reports to its listener every interval (one second unless given) and at the end.
 * Must be started on a thread with a Looper.
 */
public class DownTimer {
    private DownTimerListener listener;
    private CountDownTimer timer;

    public void setListener(DownTimerListener listener) {
        this.listener = listener;
    }

    public void startDown(long millisInFuture) {
        startDown(millisInFuture, 1000);
    }

    public void startDown(long millisInFuture, long countDownInterval) {
        // Without this, an earlier timer would keep ticking into the same listener next to the new
        // one.
        stopDown();
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    /** Cancels the countdown; onFinish is not called. */
    public void stopDown() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field makes repeated stopDown calls do nothing.
            timer = null;
        }
    }
}
