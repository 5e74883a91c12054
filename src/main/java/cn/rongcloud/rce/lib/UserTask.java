/*
 * Keeps the local t_staff table in step with the server and answers staff lookups from it. At
 * login sync, onPrepareSyncData reads the stored STAFF version, and diffStaff fetches everything
 * changed since then. saveStaffInfosToDb applies those rows in one transaction, and the stored
 * version moves to the server's timestamp; the dispatcher then hears the result and a
 * SyncCompleteEvent is posted. Lookups try the table first, then fall back to the server and store
 * what it returns. Portrait and name changes go through StaffChange, which patches the stored row,
 * updates the dispatcher's current user when it matches, and tells the observers on the UI
 * handler.
 */
package cn.rongcloud.rce.lib;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;
import cn.rongcloud.rce.lib.db.adapter.SQLiteStatement;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.model.internal.InternalStaffList;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.utils.SearchUtils;

import io.rong.imlib.model.UserInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Staff data: t_staff, kept in step with the server by a diff at login (GET /staffs/diff/{version}),
 * plus single lookups and the current user's portrait.
 */
public class UserTask extends ITask {
    private static final String TAG = "UserTask";
    private static final String STAFF_DIFF = "/staffs/diff/%s";
    private static final String STAFF_INFO = "/staffs/%s";
    private static final String STAFF_PORTRAIT = "/staffs/%s/portrait";
    private static final String VISITOR_NAME = "/visitors/%s/name";
    private static final String USER_BASIC_INFO = "/users/%s";
    private static final String ROBOT_INFO = "/robots/%s";
    private static final String STAR_STAFFS = "/starstaffs";
    private static final String STAR_STAFF_DELETE = "/starstaffs/%s";
    /**
     * Shared by the select and the insert, so cursor indexes 0 to 12 and bind positions 1 to 13
     * follow this order.
     */
    private static final String STAFF_COLUMNS = "uid, name, alias, mobile, tel, email, duty, version, portrait_url,"
            + " user_type, depart_id, executive_level, company_id";

    /**
     * notifyStaffChanged walks this list on the UI handler's thread; adding the same observer
     * twice is ignored.
     */
    private List<StaffChangedObserver> staffChangedObservers = new ArrayList<>();

    /**
     * Told when the current user's own data changed here (e.g. a new portrait).
     */
    public interface StaffChangedObserver extends ITaskObserver {
        void onChanged(StaffInfo staffInfo);
    }

    private static class SingleTonHolder {
        static UserTask sIns = new UserTask();
    }

    public static UserTask getInstance() {
        return SingleTonHolder.sIns;
    }

    private UserTask() {
    }

    /**
     * Visitors sync no staff list.
     */
    @Override
    protected int onSyncDataCount(UserType userType) {
        // This is how many handleSyncResult calls onPrepareSyncData makes: one for staff, none for
        // visitors.
        return UserType.VISITOR.equals(userType) ? 0 : 1;
    }

    @Override
    protected void onPrepareSyncData(UserType userType, final SyncDataResultCallback callback) {
        if (UserType.VISITOR.equals(userType)) {
            // Returns without reporting, which matches the 0 from onSyncDataCount.
            return;
        }
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "onPrepareSyncData db is not init");
            // Even with no database the dispatcher still gets its single result, here UNKNOWN with
            // version 0.
            EventBus.getDefault().post(new Event.SyncCompleteEvent(Event.SyncCompleteEvent.DataType.DATA_STAFF, false));
            taskDispatcher.handleSyncResult(callback, this, 0, RceErrorCode.UNKNOWN);
            return;
        }
        // This is the version stored by the last successful diff; the dispatcher is told this
        // value, not the server's new timestamp.
        final long version = VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.STAFF);
        diffStaff(version, new Callback<List<StaffInfo>>() {
            @Override
            public void onSuccess(List<StaffInfo> result) {
                // On success the dispatcher hears first and the event follows; on failure the
                // event is posted first.
                taskDispatcher.handleSyncResult(callback, UserTask.this, version, RceErrorCode.SUCCESS);
                EventBus.getDefault().post(new Event.SyncCompleteEvent(Event.SyncCompleteEvent.DataType.DATA_STAFF, true));
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                EventBus.getDefault().post(new Event.SyncCompleteEvent(Event.SyncCompleteEvent.DataType.DATA_STAFF, false));
                taskDispatcher.handleSyncResult(callback, UserTask.this, version, errorCode);
            }
        });
    }

    /**
     * Fetches the staff changed since version (-1 or 0: all), stores them (state 2 = deleted) and
     * moves the stored STAFF version to the server's timestamp.
     */
    public void diffStaff(long version, final Callback<List<StaffInfo>> callback) {
        // Fails at once with UNKNOWN when no database is open, so no request is sent.
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "diffStaff db is not init");
            if (callback != null) {
                callback.onFail(RceErrorCode.UNKNOWN);
            }
            return;
        }
        // The version goes into the path as is: 0 gives /staffs/diff/0.
        taskDispatcher.getHttpClientHelper().get(String.format(STAFF_DIFF, version),
                new HttpClientHelper.Callback<InternalStaffList>() {
                    @Override
                    public void onSuccess(InternalStaffList result) {
                        // A null answer or a null data list counts as no changes: the stored rows
                        // stay and the callback gets an empty list.
                        List<StaffInfo> staffInfos = result == null || result.getData() == null
                                ? new ArrayList<StaffInfo>() : result.getData();
                        // The rows are committed before the version moves, so if the process stops
                        // in between, the next diff fetches the same changes again instead of
                        // skipping them.
                        saveStaffInfosToDb(staffInfos);
                        // The timestamp is taken even from an answer with no data; only a null
                        // answer keeps the old version.
                        if (result != null) {
                            VersionHelper.setVersion(taskDispatcher.getDbHelper(),
                                    VersionHelper.ServiceType.STAFF, result.getTimestamp());
                        }
                        if (callback != null) {
                            callback.onSuccess(staffInfos);
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        if (callback != null) {
                            callback.onFail(errorCode);
                        }
                    }
                });
    }

    /**
     * The stored staff, or null when unknown or no database is open.
     */
    public StaffInfo getStaffInfoFromDB(String userId) {
        // Also guards against a task not yet initialised and a null id; all three cases return
        // null without a query.
        if (taskDispatcher == null || taskDispatcher.getDbHelper() == null || userId == null) {
            RceLog.e(TAG, "getStaffInfoFromDB db is not init");
            return null;
        }
        Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase()
                .rawQuery("SELECT " + STAFF_COLUMNS + " FROM t_staff WHERE uid = ?", new String[]{userId});
        StaffInfo staffInfo = null;
        // Indexes follow STAFF_COLUMNS: 7 is the version, 9 the user type's number, and 11
        // executive_level, where 1 means executive.
        if (cursor.moveToFirst()) {
            staffInfo = new StaffInfo();
            staffInfo.setId(cursor.getString(0));
            staffInfo.setName(cursor.getString(1));
            staffInfo.setAlias(cursor.getString(2));
            staffInfo.setMobile(cursor.getString(3));
            staffInfo.setTel(cursor.getString(4));
            staffInfo.setEmail(cursor.getString(5));
            staffInfo.setDuty(cursor.getString(6));
            staffInfo.setVersion(cursor.getInt(7));
            staffInfo.setPortraitUrl(cursor.getString(8));
            // user_type holds the number written from getUserType().getValue(), read back through
            // UserType.valueOf.
            staffInfo.setUserType(UserType.valueOf(cursor.getInt(9)));
            staffInfo.setDepartId(cursor.getString(10));
            staffInfo.setExecutive(cursor.getInt(11) == 1);
            staffInfo.setCompanyId(cursor.getString(12));
        }
        cursor.close();
        return staffInfo;
    }

    /**
     * Wrapping a single staff in a list lets it share the batch path, with its pinyin columns and
     * its transaction.
     */
    public void saveStaffInfoToDb(StaffInfo staffInfo) {
        List<StaffInfo> list = new ArrayList<>();
        list.add(staffInfo);
        saveStaffInfosToDb(list);
    }

    private void saveStaffInfosToDb(List<StaffInfo> staffInfos) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "saveStaffInfosToDb db is not init");
            return;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        // INSERT OR REPLACE rewrites the whole row for an existing uid; a position left unbound is
        // stored as NULL.
        SQLiteStatement insert = db.compileStatement("INSERT OR REPLACE INTO t_staff (" + STAFF_COLUMNS
                + ", name_pinyin_initial, name_pinyin_full, alias_pinyin_initial, alias_pinyin_full)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        SQLiteStatement delete = db.compileStatement("DELETE FROM t_staff WHERE uid = ?");
        // All deletes and inserts of one batch commit together.
        db.beginTransaction();
        for (StaffInfo staff : staffInfos) {
            // A row in state 2 is a deletion: only its uid is used, and the stored row is removed.
            if (staff.getState() == 2) {
                delete.bindString(1, staff.getUserId());
                delete.executeUpdateDelete();
                continue;
            }
            // Clearing matters for positions 16 and 17: without it, a staff with no alias would
            // get the previous staff's alias forms.
            insert.clearBindings();
            insert.bindString(1, staff.getUserId());
            insert.bindString(2, staff.getName());
            insert.bindString(3, staff.getAlias());
            insert.bindString(4, staff.getMobile());
            insert.bindString(5, staff.getTel());
            insert.bindString(6, staff.getEmail());
            insert.bindString(7, staff.getDuty());
            insert.bindLong(8, staff.getVersion());
            insert.bindString(9, staff.getPortraitUrl());
            insert.bindLong(10, staff.getUserType().getValue());
            insert.bindString(11, staff.getDepartId());
            insert.bindLong(12, staff.isExecutive() ? 1 : 0);
            insert.bindString(13, staff.getCompanyId());
            // Positions 14 and 15 hold the initial and full searchable forms of the name that
            // SearchUtils builds.
            insert.bindString(14, SearchUtils.initialSearchableString(staff.getName()));
            insert.bindString(15, SearchUtils.fullSearchableString(staff.getName()));
            // An empty alias leaves both alias columns NULL.
            if (!TextUtils.isEmpty(staff.getAlias())) {
                insert.bindString(16, SearchUtils.initialSearchableString(staff.getAlias()));
                insert.bindString(17, SearchUtils.fullSearchableString(staff.getAlias()));
            }
            insert.executeInsert();
        }
        insert.close();
        delete.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * On the work thread: the stored staff, else the server's (then stored). Fails with
     * STAFF_NOT_FOUND or the server's code.
     */
    public void getStaffInfo(final String userId, final SimpleResultCallback<StaffInfo> callback) {
        // The database read runs on the work handler's thread, and a miss goes on to the server
        // from there.
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                StaffInfo staffInfo = getStaffInfoFromDB(userId);
                if (staffInfo == null) {
                    // A null callback is passed along; the server's answer is then stored but not
                    // reported.
                    getStaffInfoFromServer(userId, callback);
                } else if (callback != null) {
                    callback.onSuccess(staffInfo);
                }
            }
        });
    }

    /**
     * GET /staffs/{id}; the answer is stored and handed on.
     */
    public void getStaffInfoFromServer(String userId, final SimpleResultCallback<StaffInfo> callback) {
        taskDispatcher.getHttpClientHelper().get(String.format(STAFF_INFO, userId),
                new HttpClientHelper.Callback<StaffInfo>() {
                    @Override
                    public void onSuccess(StaffInfo staffInfo) {
                        if (staffInfo == null) {
                            // A success with no body becomes STAFF_NOT_FOUND through this
                            // callback's own onFail.
                            onFail(RceErrorCode.STAFF_NOT_FOUND);
                            return;
                        }
                        // The staff is stored before the caller hears, so a lookup made inside the
                        // callback finds it in the table.
                        saveStaffInfoToDb(staffInfo);
                        if (callback != null) {
                            callback.onSuccess(staffInfo);
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        if (callback != null) {
                            callback.onFail(errorCode);
                        }
                    }
                });
    }

    /**
     * Name and portrait of any user (staff or visitor), from GET /users/{id}.
     */
    public void getUserBaseInfo(String userId, SimpleResultCallback<UserBasicInfo> callback) {
        getBasicInfo(String.format(USER_BASIC_INFO, userId), callback);
    }

    /**
     * Name and portrait of a robot account (e.g. the file transfer robot), from GET /robots/{id}.
     */
    public void getRobotUserInfo(String robotId, SimpleResultCallback<UserBasicInfo> callback) {
        getBasicInfo(String.format(ROBOT_INFO, robotId), callback);
    }

    /**
     * Shared by the user and robot lookups; the answer is passed on as it comes, null included,
     * and nothing is stored.
     */
    private void getBasicInfo(String url, final SimpleResultCallback<UserBasicInfo> callback) {
        taskDispatcher.getHttpClientHelper().get(url, new HttpClientHelper.Callback<UserBasicInfo>() {
            @Override
            public void onSuccess(UserBasicInfo userBasicInfo) {
                if (callback != null) {
                    callback.onSuccess(userBasicInfo);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Ids of the stored staff marked as executives.
     */
    public List<String> getAllExecutiveIdsFromDb() {
        List<String> ids = new ArrayList<>();
        if (taskDispatcher.getDbHelper() == null) {
            // Returns an empty list, not null, when no database is open.
            RceLog.e(TAG, "getAllExecutiveIdsFromDb db is not init");
            return ids;
        }
        Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase()
                .rawQuery("SELECT uid FROM t_staff WHERE executive_level = 1", null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        return ids;
    }

    /**
     * PUT /staffs/{id}/portrait {portrait_url, portrait_big_url}; then the stored staff, the current
     * user and the observers get the new portrait.
     */
    public void updateStaffPortrait(final String userId, final String portraitUrl, final String portraitBigUrl,
                                    final BooleanResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("portrait_url", portraitUrl);
        params.put("portrait_big_url", portraitBigUrl);
        // The server call comes first; the local copy changes only after it succeeds.
        taskDispatcher.getHttpClientHelper().put(String.format(STAFF_PORTRAIT, userId), params,
                new StaffChange(userId, new StaffFields() {
                    @Override
                    public void apply(StaffInfo staffInfo) {
                        staffInfo.setPortraitUrl(portraitUrl);
                        staffInfo.setPortraitBigUrl(portraitBigUrl);
                    }
                }, callback));
    }

    /**
     * PUT /visitors/{id}/name {name}: a visitor's own name; then the stored staff, the current user
     * and the observers get the new name.
     */
    public void updateVisitorName(final String userId, final String name, final BooleanResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        // Same flow as the portrait change, but only the name is set.
        taskDispatcher.getHttpClientHelper().put(String.format(VISITOR_NAME, userId), params,
                new StaffChange(userId, new StaffFields() {
                    @Override
                    public void apply(StaffInfo staffInfo) {
                        staffInfo.setName(name);
                    }
                }, callback));
    }

    /** The fields a change of a staff's own data sets on the stored staff. */
    private interface StaffFields {
        void apply(StaffInfo staffInfo);
    }

    /**
     * The answer to a change of a staff's own fields: on success the stored staff takes them, and
     * the current user, when it is that staff, and the observers get it; the callback hears the
     * outcome either way. It implements Callback itself: HttpClientHelper reads the answer's type
     * from the callback class's interface.
     */
    private final class StaffChange implements HttpClientHelper.Callback<GsonBaseInfo> {
        private final String userId;
        private final StaffFields fields;
        private final BooleanResultCallback callback;

        StaffChange(String userId, StaffFields fields, BooleanResultCallback callback) {
            this.userId = userId;
            this.fields = fields;
            this.callback = callback;
        }

        @Override
        public void onSuccess(GsonBaseInfo result) {
            // A staff that is not stored locally gets no local update or observer call, yet the
            // callback still hears true.
            StaffInfo staffInfo = getStaffInfoFromDB(userId);
            if (staffInfo != null) {
                // The fields are set on the full stored row, so the other columns keep their
                // values when INSERT OR REPLACE writes it back.
                fields.apply(staffInfo);
                saveStaffInfoToDb(staffInfo);
                StaffInfo current = taskDispatcher.getCurrentUserInfo();
                // Only a change to the logged-in user's own row replaces the dispatcher's current
                // user.
                if (current != null && userId.equals(current.getUserId())) {
                    taskDispatcher.updateCurrentUserInfo(staffInfo);
                }
                // Observers are told only after the row is saved.
                notifyStaffChanged(staffInfo);
            }
            if (callback != null) {
                callback.onSuccess(true);
            }
        }

        @Override
        public void onFail(RceErrorCode errorCode) {
            if (callback != null) {
                callback.onFail(errorCode);
            }
        }
    }

    private void notifyStaffChanged(final StaffInfo staffInfo) {
        // Posting to the UI handler makes observers run on that thread, whichever thread the HTTP
        // answer came on.
        taskDispatcher.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (StaffChangedObserver observer : staffChangedObservers) {
                    observer.onChanged(staffInfo);
                }
            }
        });
    }

    public void addStaffChangedObserverObserver(StaffChangedObserver observer) {
        if (!staffChangedObservers.contains(observer)) {
            staffChangedObservers.add(observer);
        }
    }

    public void removeStaffChangedObserver(StaffChangedObserver observer) {
        staffChangedObservers.remove(observer);
    }

    /**
     * Makes staffInfo the current user and refreshes its entry in the IM user cache (the alias,
     * when set, is shown instead of the name).
     */
    public void updateCurrentUserInfo(StaffInfo staffInfo) {
        taskDispatcher.updateCurrentUserInfo(staffInfo);
        // A non-empty alias is shown instead of the name: alias A with name N shows A.
        String name = TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias();
        // An empty portrait URL gives a null Uri instead of parsing an empty string.
        Uri portrait = TextUtils.isEmpty(staffInfo.getPortraitUrl()) ? null : Uri.parse(staffInfo.getPortraitUrl());
        // The IM kit's cached UserInfo for this id is replaced with the new name and portrait.
        IMTask.IMKitApi.refreshUserInfoCache(new UserInfo(staffInfo.getUserId(), name, portrait));
    }

    /**
     * GET /starstaffs: the staff the current user starred (the contacts tab's starred contacts).
     */
    public void getStarContacts(final SimpleResultCallback<List<StaffInfo>> callback) {
        taskDispatcher.getHttpClientHelper().get(STAR_STAFFS, new HttpClientHelper.Callback<List<StaffInfo>>() {
            @Override
            public void onSuccess(List<StaffInfo> staffInfos) {
                if (callback != null) {
                    // A null list from the server is passed on as an empty list.
                    callback.onSuccess(staffInfos == null ? new ArrayList<StaffInfo>() : staffInfos);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * DELETE /starstaffs/{id}: removes the staff from the current user's starred contacts.
     */
    public void deleteStarContact(String userId, final BooleanResultCallback callback) {
        taskDispatcher.getHttpClientHelper().delete(String.format(STAR_STAFF_DELETE, userId),
                new HttpClientHelper.Callback<GsonBaseInfo>() {
                    @Override
                    public void onSuccess(GsonBaseInfo result) {
                        if (callback != null) {
                            // Any success counts as true; the answer body is not read.
                            callback.onSuccess(true);
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        if (callback != null) {
                            callback.onFail(errorCode);
                        }
                    }
                });
    }
}
