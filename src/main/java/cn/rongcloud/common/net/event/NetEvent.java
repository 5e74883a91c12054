/*
 * Groups three empty event classes; subscribers tell them apart by class alone, since none carries
 * data.
 */
package cn.rongcloud.common.net.event;

/**
 * EventBus events about the network that the meeting screens subscribe to.
 */
public class NetEvent {
    public static class NetErrorCodeEvent {
    }

    public static class LibNetErrorCodeEvent {
    }

    public static class NetworkAbleEvent {
    }
}
