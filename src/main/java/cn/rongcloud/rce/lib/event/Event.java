/*
 * Nested classes are plain carriers: a poster builds one with the data its subscribers need, and
 * subscribers pick events by class; the marker classes carry nothing.
 */
package cn.rongcloud.rce.lib.event;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;

/**
 * EventBus events of the lib; a holder of static nested classes like model.Event.
 */
public class Event {

    /**
     * The app server answered "not logged in".
     */
    public static class OutLoginEvent {
    }

    /**
     * The account was disabled (force-offline command received).
     */
    public static class ReceiveInactiveEvent {
    }

    public static class IMConnectionStatusChangeEvent {
        /**
         * Set once by the constructor from the status the IM client reported.
         */
        private RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus;

        public IMConnectionStatusChangeEvent(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
            this.connectionStatus = connectionStatus;
        }
    }

    /**
     * Sticky event carrying the message(s) the contact picker forwards.
     */
    public static class ForwardMessageEvent {
        /**
         * Both constructor arguments are stored as given with no null check, so either getter can
         * return null.
         */
        private Message forwardMessage;
        /**
         * The list itself is kept, not a copy, so later changes made by the poster show through
         * getForwardMessages.
         */
        private ArrayList<Message> forwardMessages;

        public ForwardMessageEvent(Message forwardMessage, ArrayList<Message> forwardMessages) {
            this.forwardMessage = forwardMessage;
            this.forwardMessages = forwardMessages;
        }

        public Message getForwardMessage() {
            return forwardMessage;
        }

        public ArrayList<Message> getForwardMessages() {
            return forwardMessages;
        }
    }
}
