// Stand-in for the moments module's unread-count answer (io.rongcloud.moment, the maker's, not served).
package io.rongcloud.moment.lib.model.repo;

public class UnreadCountRepo {

    private final int count;

    public UnreadCountRepo(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
