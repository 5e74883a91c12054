package cn.rongcloud.rce.lib;

/**
 * Common parent of the observer interfaces the tasks keep.
 */
public interface ITaskObserver {
}
