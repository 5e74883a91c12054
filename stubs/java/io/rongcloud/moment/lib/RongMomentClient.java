// Stand-in for the moments module's client (io.rongcloud.moment, the maker's, not served): an in-memory feed.
package io.rongcloud.moment.lib;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import io.rongcloud.moment.kit.event.MomentEvent;
import io.rongcloud.moment.lib.model.repo.FeedNewRepo;
import io.rongcloud.moment.lib.model.repo.UnreadCountRepo;
import io.rongcloud.moment.lib.net.callback.MomentUICallback;

/**
 * Feeds live in memory, oldest first. The last read feed marks what the user has seen: feeds after it
 * are unread, and "has new" tells whether the newest feed differs from a given id.
 */
public class RongMomentClient {

    private static final RongMomentClient INSTANCE = new RongMomentClient();

    private final List<Feed> feeds = new ArrayList<>();
    private String lastReadFeedId;

    public static RongMomentClient getInstance() {
        return INSTANCE;
    }

    /** Adds a feed and tells subscribers; returns its id. */
    public String postFeed(String userId, String content) {
        Feed feed = new Feed(UUID.randomUUID().toString(), userId, content, System.currentTimeMillis());
        synchronized (this) {
            feeds.add(feed);
        }
        EventBus.getDefault().post(new MomentEvent.FeedHaveNewEvent());
        EventBus.getDefault().post(new MomentEvent.UnReadCountEvent());
        return feed.getId();
    }

    /** Feeds of one user, or of everyone when userId is null; newest first. */
    public synchronized List<Feed> getFeeds(String userId) {
        List<Feed> result = new ArrayList<>();
        for (int i = feeds.size() - 1; i >= 0; i--) {
            if (userId == null || userId.equals(feeds.get(i).getUserId())) {
                result.add(feeds.get(i));
            }
        }
        return result;
    }

    /** Marks every feed so far as read. */
    public void markAllRead() {
        synchronized (this) {
            lastReadFeedId = feeds.isEmpty() ? null : feeds.get(feeds.size() - 1).getId();
        }
        EventBus.getDefault().post(new MomentEvent.UnReadCountEvent());
    }

    /** The last feed the user has read, or null. */
    public synchronized String getLastFeedId() {
        return lastReadFeedId;
    }

    /** The store is in memory here, so this is the same last read feed. */
    public String getLastFeedIdFromDb() {
        return getLastFeedId();
    }

    /** Whether the newest feed is another than lastFeedId. */
    public void getFeedNew(String lastFeedId, MomentUICallback<FeedNewRepo> callback) {
        boolean hasNew;
        synchronized (this) {
            hasNew = !feeds.isEmpty() && !feeds.get(feeds.size() - 1).getId().equals(lastFeedId);
        }
        callback.onSuccess(new FeedNewRepo(hasNew));
    }

    /** Number of feeds after the last read one. */
    public void getUnreadCount(MomentUICallback<UnreadCountRepo> callback) {
        int count;
        synchronized (this) {
            int read = -1;
            for (int i = 0; i < feeds.size(); i++) {
                if (feeds.get(i).getId().equals(lastReadFeedId)) {
                    read = i;
                }
            }
            count = feeds.size() - 1 - read;
        }
        callback.onSuccess(new UnreadCountRepo(count));
    }

    public static class Feed {
        private final String id;
        private final String userId;
        private final String content;
        private final long time;

        Feed(String id, String userId, String content, long time) {
            this.id = id;
            this.userId = userId;
            this.content = content;
            this.time = time;
        }

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public String getContent() {
            return content;
        }

        public long getTime() {
            return time;
        }
    }
}
