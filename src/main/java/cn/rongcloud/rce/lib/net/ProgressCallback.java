/*
 * Called by the progress bodies on whichever thread performs the transfer.
 */
package cn.rongcloud.rce.lib.net;

public interface ProgressCallback {
    /**
     * @param progress percent done, 0 to 100
     */
    void onProgress(int progress);
}
