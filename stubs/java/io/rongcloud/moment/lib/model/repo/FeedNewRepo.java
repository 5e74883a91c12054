// Stand-in for the moments module's "new feed" answer (io.rongcloud.moment, the maker's, not served).
package io.rongcloud.moment.lib.model.repo;

public class FeedNewRepo {

    private final boolean hasNew;

    public FeedNewRepo(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public boolean isHasNew() {
        return hasNew;
    }
}
