package cn.rongcloud.rce.lib.db;

/**
 * Handed through TaskManager.init to each user's DbHelper; it declares no hook that the library
 * calls.
 */
public interface DbHelperCallback {
}
