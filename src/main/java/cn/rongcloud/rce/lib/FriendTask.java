/*
 * Each login starts two independent requests. The friend list replaces every row of t_friends in
 * one transaction and rebuilds the in-memory set of one-way friends. The unread request count is
 * cached and announced with a FriendRequestEvent. isFriend and getFriendList read the table, while
 * isFriendUnidirectional and getFriendRequestUnreadCount read the in-memory copies, which logout
 * clears. Both requests only log a failure, so the old data stays in place.
 */
package cn.rongcloud.rce.lib;

import android.database.Cursor;

import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;
import cn.rongcloud.rce.lib.db.adapter.SQLiteStatement;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The current user's friends: fetched after each login into t_friends (id, name and portrait of all
 * friends) and a set of the one-way ones, plus the number of unread friend requests.
 */
public class FriendTask extends ITask {
    private static final String TAG = "FriendTask";
    private static final String FRIENDS = "/friends";
    private static final String FRIEND_REQUEST_UNREAD = "/friends/requests/unread";

    /**
     * Replaced as a whole after each save, never edited in place, so a reader never sees a
     * half-built set.
     */
    private Set<String> unidirectionalIds = new HashSet<>();
    private int friendRequestUnreadCount;

    private static class SingleTonHolder {
        static FriendTask sIns = new FriendTask();
    }

    public static FriendTask getInstance() {
        return SingleTonHolder.sIns;
    }

    private FriendTask() {
    }

    @Override
    protected void onLoginSuccess(String token, StaffInfo staffInfo) {
        // The two requests are not chained; either may finish first.
        taskDispatcher.getHttpClientHelper().get(FRIENDS, new HttpClientHelper.Callback<List<FriendInfo>>() {
            @Override
            public void onSuccess(List<FriendInfo> friends) {
                saveFriends(friends);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                RceLog.e(TAG, "get friends failed: " + errorCode);
            }
        });
        taskDispatcher.getHttpClientHelper().get(FRIEND_REQUEST_UNREAD, new HttpClientHelper.Callback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                // A null count is stored as 0 before the event is posted.
                friendRequestUnreadCount = count == null ? 0 : count;
                EventBus.getDefault().post(new Event.FriendRequestEvent(friendRequestUnreadCount));
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                RceLog.e(TAG, "get friend request count failed: " + errorCode);
            }
        });
    }

    @Override
    protected void onLogout() {
        unidirectionalIds.clear();
        friendRequestUnreadCount = 0;
    }

    private void saveFriends(List<FriendInfo> friends) {
        // With no open database the fetched list is dropped and the one-way set keeps its old
        // contents.
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "saveFriends db is not init");
            return;
        }
        Set<String> oneWay = new HashSet<>();
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        // Deleting and then inserting in one transaction makes the table an exact copy of the
        // server list; friends missing from the answer disappear.
        SQLiteStatement deleteAll = db.compileStatement("DELETE FROM t_friends");
        SQLiteStatement insert = db.compileStatement("INSERT OR REPLACE INTO t_friends (uid, name, portrait_url)"
                + " VALUES (?, ?, ?)");
        db.beginTransaction();
        deleteAll.executeUpdateDelete();
        // A null list still clears the table and leaves the one-way set empty.
        if (friends != null) {
            for (FriendInfo friend : friends) {
                // All three parameters are bound again for every row, so no value carries over
                // from the previous friend.
                insert.bindString(1, friend.getId());
                insert.bindString(2, friend.getName());
                insert.bindString(3, friend.getPortraitUrl());
                insert.executeInsert();
                if (friend.isUnidirectional()) {
                    oneWay.add(friend.getId());
                }
            }
        }
        deleteAll.close();
        insert.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        // The new set is swapped in only after the transaction has ended.
        unidirectionalIds = oneWay;
    }

    /**
     * On the work thread: the stored friends by name, as staff rows (id, name, portrait); empty when no
     * database is open.
     */
    public void getFriendList(final SimpleResultCallback<List<StaffInfo>> callback) {
        // The query runs on the work handler's thread; the SimpleResultCallback then moves the
        // list to the main thread.
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<StaffInfo> friends = new ArrayList<>();
                if (taskDispatcher.getDbHelper() != null) {
                    Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase()
                            .rawQuery("SELECT uid, name, portrait_url FROM t_friends ORDER BY name", null);
                    while (cursor.moveToNext()) {
                        StaffInfo friend = new StaffInfo();
                        friend.setId(cursor.getString(0));
                        friend.setName(cursor.getString(1));
                        friend.setPortraitUrl(cursor.getString(2));
                        friends.add(friend);
                    }
                    cursor.close();
                }
                callback.onSuccess(friends);
            }
        });
    }

    /**
     * Whether userId is in the current user's friend list (one-way or both ways).
     */
    public boolean isFriend(String userId) {
        // This query runs on the caller's thread; the result is false when no database is open.
        if (taskDispatcher.getDbHelper() == null) {
            return false;
        }
        Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase()
                .rawQuery("SELECT uid FROM t_friends WHERE uid = ?", new String[]{userId});
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    /**
     * Whether userId is a friend only one way (the other side has not added the current user).
     */
    public boolean isFriendUnidirectional(String userId) {
        // False until the friend list has been saved after login, and again after logout.
        return unidirectionalIds.contains(userId);
    }

    public int getFriendRequestUnreadCount() {
        return friendRequestUnreadCount;
    }
}
