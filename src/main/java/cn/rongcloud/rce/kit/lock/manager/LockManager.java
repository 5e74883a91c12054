package cn.rongcloud.rce.kit.lock.manager;

/**
 * Holds the app lock's state (1 after a password login has unlocked it).
 */
public class LockManager {
    private int lockState;

    private LockManager() {
    }

    public static LockManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final LockManager INSTANCE = new LockManager();
    }

    public void setLockState(int lockState) {
        this.lockState = lockState;
    }
}
