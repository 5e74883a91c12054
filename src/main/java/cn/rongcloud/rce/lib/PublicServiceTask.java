/*
 * A singleton task with only ITask's empty hooks; getInstance creates it through the holder class
 * on first use.
 */
package cn.rongcloud.rce.lib;

/**
 * Public service accounts. Registered with the dispatcher; nothing in the app calls it beyond that yet.
 */
public class PublicServiceTask extends ITask {

    private static class SingleTonHolder {
        static PublicServiceTask sIns = new PublicServiceTask();
    }

    public static PublicServiceTask getInstance() {
        return SingleTonHolder.sIns;
    }

    private PublicServiceTask() {
    }
}
