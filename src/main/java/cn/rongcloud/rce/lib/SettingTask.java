/*
 * A singleton task with no behaviour beyond ITask's empty hooks, created on first getInstance.
 */
package cn.rongcloud.rce.lib;

/**
 * User settings. Registered with the dispatcher; nothing in the app calls it beyond that yet.
 */
public class SettingTask extends ITask {

    private static class SingleTonHolder {
        static SettingTask sIns = new SettingTask();
    }

    public static SettingTask getInstance() {
        return SingleTonHolder.sIns;
    }

    private SettingTask() {
    }
}
