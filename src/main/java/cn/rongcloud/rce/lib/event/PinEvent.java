/*
 * Plain carriers for pin events; subscribers choose by class, and only PinMessageInfoEvent carries
 * data, the uid of the pin.
 */
package cn.rongcloud.rce.lib.event;

/**
 * EventBus events about pins (DING messages).
 */
public class PinEvent {

    /**
     * The current user's name or portrait changed.
     */
    public static class PinUserInfoChangeEvent {
    }

    /**
     * The pin with this uid changed (e.g. it was confirmed).
     */
    public static class PinMessageInfoEvent {
        /**
         * Stored as given; a null uid is not rejected.
         */
        private String uid;

        public PinMessageInfoEvent(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }
    }
}
