// Stand-in for the moments module's EventBus events (io.rongcloud.moment, the maker's, not served).
package io.rongcloud.moment.kit.event;

public class MomentEvent {

    /** Posted when a feed is published. */
    public static class FeedHaveNewEvent {}

    /** Posted when the unread count may have changed. */
    public static class UnReadCountEvent {}
}
