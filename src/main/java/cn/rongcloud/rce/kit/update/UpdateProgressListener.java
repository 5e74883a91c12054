/*
 * Callbacks UpdateService fires on its download thread: start, each percent change, then success
 * or error.
 */
package cn.rongcloud.rce.kit.update;

/**
 * Progress of UpdateService's download; called on the download thread.
 */
public interface UpdateProgressListener {
    void start();

    /** progress in percent, 0 to 100. */
    void update(int progress);

    void success();

    void error();
}
