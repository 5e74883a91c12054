/*
 * Receives a DownTimer's updates at each interval and its single end call.
 */
package cn.rongcloud.rce.kit.ui.util.downtime;

public interface DownTimerListener {
    /** Called every interval with the milliseconds left. */
    void onTick(long millisUntilFinished);

    void onFinish();
}
