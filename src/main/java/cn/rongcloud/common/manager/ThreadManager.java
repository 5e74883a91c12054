/*
 * Lazily creates one cached thread pool and runs submitted tasks on it.
 */
package cn.rongcloud.common.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread on a shared pool.
 */
public class ThreadManager {
    private ExecutorService workExecutor;

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final ThreadManager INSTANCE = new ThreadManager();
    }

    public synchronized void init() {
        // The check runs under the method's lock, so two threads calling at once still create only
        // one pool.
        if (workExecutor == null) {
            // A cached pool reuses idle threads and starts new ones when all are busy, so tasks
            // start at once and in no fixed order.
            workExecutor = Executors.newCachedThreadPool();
        }
    }

    public void runOnWorkThread(Runnable runnable) {
        // Calling init here lets runOnWorkThread work even when nothing called init beforehand.
        init();
        workExecutor.execute(runnable);
    }
}
