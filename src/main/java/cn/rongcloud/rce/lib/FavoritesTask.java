package cn.rongcloud.rce.lib;

/**
 * Favourites. Registered with the dispatcher; nothing in the app calls it beyond that yet.
 */
public class FavoritesTask extends ITask {

    private static class SingleTonHolder {
        static FavoritesTask sIns = new FavoritesTask();
    }

    public static FavoritesTask getInstance() {
        return SingleTonHolder.sIns;
    }

    private FavoritesTask() {
    }
}
