/*
 * A single process-wide instance, created lazily and thread-safely by the holder class the first
 * time getInstance runs.
 */
package cn.rongcloud.rce.kit.lock.manager;

/**
 * The app lock (state 1 after a password login has unlocked it). No lock screen reads the state
 * here, so it is not kept.
 */
public class LockManager {
    private LockManager() {
    }

    public static LockManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final LockManager INSTANCE = new LockManager();
    }

    public void setLockState(int lockState) {
    }
}
