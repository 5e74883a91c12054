// Stand-in for the moments module's client (io.rongcloud.moment, the maker's, not served): an in-memory feed.
package io.rongcloud.moment.lib;

import java.util.ArrayList;
import java.util.List;

import io.rongcloud.moment.lib.model.repo.FeedNewRepo;
import io.rongcloud.moment.lib.model.repo.UnreadCountRepo;
import io.rongcloud.moment.lib.net.callback.MomentUICallback;

/**
 * Feed ids live in memory, oldest first (none are posted here). The last read feed marks what the user has seen: feeds after it
 * are unread, and "has new" tells whether the newest feed differs from a given id.
 */
public class RongMomentClient {

    private static final RongMomentClient INSTANCE = new RongMomentClient();

    private final List<String> feedIds = new ArrayList<>();
    private String lastReadFeedId;

    public static RongMomentClient getInstance() {
        return INSTANCE;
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
            hasNew = !feedIds.isEmpty() && !feedIds.get(feedIds.size() - 1).equals(lastFeedId);
        }
        callback.onSuccess(new FeedNewRepo(hasNew));
    }

    /** Number of feeds after the last read one. */
    public void getUnreadCount(MomentUICallback<UnreadCountRepo> callback) {
        int count;
        synchronized (this) {
            int read = -1;
            for (int i = 0; i < feedIds.size(); i++) {
                if (feedIds.get(i).equals(lastReadFeedId)) {
                    read = i;
                }
            }
            count = feedIds.size() - 1 - read;
        }
        callback.onSuccess(new UnreadCountRepo(count));
    }
}
