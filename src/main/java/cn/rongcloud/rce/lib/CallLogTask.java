/*
 * A singleton task with no behaviour beyond ITask's empty hooks; getInstance creates it on first
 * use.
 */
package cn.rongcloud.rce.lib;

/**
 * The call log. Registered with the dispatcher; nothing in the app calls it beyond that yet.
 */
public class CallLogTask extends ITask {

    /**
     * The holder class creates the instance when getInstance first touches it.
     */
    private static class SingleTonHolder {
        static CallLogTask sIns = new CallLogTask();
    }

    public static CallLogTask getInstance() {
        return SingleTonHolder.sIns;
    }

    private CallLogTask() {
    }
}
