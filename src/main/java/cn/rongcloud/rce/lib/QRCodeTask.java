/*
 * A singleton task with no behaviour beyond ITask's empty hooks, created on first getInstance.
 */
package cn.rongcloud.rce.lib;

/**
 * QR codes. Registered with the dispatcher; nothing in the app calls it beyond that yet.
 */
public class QRCodeTask extends ITask {

    private static class SingleTonHolder {
        static QRCodeTask sIns = new QRCodeTask();
    }

    public static QRCodeTask getInstance() {
        return SingleTonHolder.sIns;
    }

    private QRCodeTask() {
    }
}
