/*
 * Keeps per-conversation settings (pinned to top, do-not-disturb and a background image) in step
 * across a server API, the local t_conversation table and an in-memory map keyed by target id. A
 * pull GETs the server list and diffs it against the table. It hands the changed entries to a
 * callback, then rewrites the map, the table and the stored version. An IM message router runs
 * this pull and passes the result to registered observers. Each setter PUTs one setting and writes
 * that one column once the server accepts it; the map is built lazily and dropped on logout or
 * inactivity.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.database.Cursor;

import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;
import cn.rongcloud.rce.lib.db.adapter.SQLiteStatement;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.UpdateStatusMessage;
import cn.rongcloud.rce.lib.model.ConversationInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.model.internal.InternalConversationInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationTask extends ITask {
    private static final String TAG = "WMMZITASK";

    /**
     * Paths given to the HTTP helper: the pull GETs the base path and each setter PUTs to one of
     * the three sub-paths.
     */
    private static final String CONVERSATION = "/conversation";
    private static final String CONVERSATION_NOT_DISTURB = CONVERSATION + "/notdisturb";
    private static final String CONVERSATION_TOP = CONVERSATION + "/top";
    private static final String CONVERSATION_BACKGROUD = CONVERSATION + "/background";
    /**
     * Settings version loaded from VersionHelper in onPrepareSyncData and replaced by the server's
     * version after each successful pull. getConversationInfo treats -1 here as the cue to pull
     * before answering.
     */
    private long conversationStateVersion;
    /**
     * Created in onInit; add and remove use it directly, so they need onInit to have run first.
     */
    private List<ConversationStateChangedObserver> observerList;
    /**
     * Cache of settings keyed by target id; null means not built yet. isTop fills it from the
     * table, a pull rebuilds it from the server list, setConversationTop edits it, and unInit
     * drops it. Every access holds this object's monitor.
     */
    private Map<String, ConversationInfo> conversationMap;

    @Override
    public int onSyncDataCount(UserType userType) {
        return 0;
    }

    /**
     * Without a database the sync is reported as failed with UNKNOWN; otherwise this only loads
     * the stored settings version into conversationStateVersion.
     */
    @Override
    public void onPrepareSyncData(UserType userType, final SyncDataResultCallback callback) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "getZeroMemberCompanySet db is not init");
            taskDispatcher.handleSyncResult(callback, this, 0L, RceErrorCode.UNKNOWN);
            return;
        }
        conversationStateVersion = VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.CONVERSATION);

    }

    @Override
    public void onInit(Context context, TaskDispatcher dispatcher) {
        super.onInit(context, dispatcher);
        this.context = context;
        observerList = new ArrayList<>();
        // Returning true marks any UpdateStatusMessage content as handled, whatever its command
        // type; every other content returns false.
        IMTask.getInstance().addReceiveMessageRouter(new IMTask.ReceiveMessageRouter() {
            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
                if (message.getContent() instanceof UpdateStatusMessage) {
                    // A pull runs only when left is 0 and the command is the settings-updated one,
                    // so a settings command with left above 0 is consumed without a pull.
                    if (left == 0 && ((UpdateStatusMessage) message.getContent()).getCommandType() == UpdateStatusMessage.CommandType.Conversation_Setting_Updated) {
                        // Observers receive the changed-entry list computed by
                        // getConversationInfoListFromServer, not the full server list.
                        ConversationTask.this.getConversationInfoListFromServer(conversationStateVersion, new SimpleResultCallback<List<ConversationInfo>>() {
                            @Override
                            public void onSuccessOnUiThread(final List<ConversationInfo> conversationInfoList) {
                                for (ConversationStateChangedObserver observer : observerList) {
                                    observer.onChanged(conversationInfoList);
                                }
                            }
                        });
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private ConversationTask() {
    }

    /**
     * Holder idiom: the single instance is created when getInstance first loads this nested class,
     * and JVM class initialization keeps concurrent first calls from creating two.
     */
    private static class SingleTonHolder {
        private static ConversationTask sIns = new ConversationTask();
    }

    public static ConversationTask getInstance() {
        return SingleTonHolder.sIns;
    }

    /**
     * Writes each entry as a full row in one transaction; INSERT OR REPLACE replaces a conflicting
     * row rather than failing, so this also updates rows already present.
     */
    private void updateConversationInfoToDB(List<ConversationInfo> conversationInfos) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "updateConversationInfoToDB db is not init");
            return;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();

        SQLiteStatement insertStatement = db.compileStatement("INSERT OR REPLACE INTO t_conversation (cid, type, top, dnd, bg)  VALUES(?, ?, ?, ?, ?)");

        db.beginTransaction();

        // A null list (the server's answer when no conversation has settings) writes no rows.
        for (ConversationInfo data : conversationInfos == null ? new ArrayList<ConversationInfo>() : conversationInfos) {
            insertStatement.clearBindings();
            insertStatement.bindString(1, data.getTargetId());
            insertStatement.bindLong(2, data.getConversationType());
            insertStatement.bindLong(3, data.isTop() ? 1 : 0);
            insertStatement.bindLong(4, data.isMute() ? 1 : 0);
            // A null background is stored as an empty string.
            insertStatement.bindString(5, data.getBackground() == null ? "" : data.getBackground());
            insertStatement.executeInsert();
        }
        insertStatement.close();

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Empties the whole table in its own transaction; only syncConversationInfoToDB calls it,
     * right before inserting the new list.
     */
    private void clearConversationInfosFromDB() {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "clearConversationInfosFromDB db is not init");
            return;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();

        String sql = "DELETE FROM t_conversation";
        SQLiteStatement st = db.compileStatement(sql);
        st.executeUpdateDelete();
        st.close();

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Clearing and inserting run as two separate transactions. With an empty or null list, the
     * table ends up empty.
     */
    private void syncConversationInfoToDB(List<ConversationInfo> syncInfoList) {
        clearConversationInfosFromDB();
        updateConversationInfoToDB(syncInfoList);
    }

    /**
     * Returns null both when the database is not ready and when no row matches; only the first
     * matching row is read. The type goes into the SQL as an int literal while the target id is
     * bound.
     */
    private ConversationInfo getConversationInfoFromDb(int type, String targetId) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "getConversationInfoFromDb db is not init");
            return null;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * from t_conversation WHERE cid = ? and type = " + type, new String[]{targetId});
        ConversationInfo conversationInfo = null;
        if (cursor.moveToFirst()) {
            conversationInfo = new ConversationInfo();
            conversationInfo.setTargetId(targetId);
            conversationInfo.setConversationType(type);
            conversationInfo.setBackground(cursor.getString(cursor.getColumnIndex("bg")));
            conversationInfo.setTop(cursor.getInt(cursor.getColumnIndex("top")) == 1);
            conversationInfo.setMute(cursor.getInt(cursor.getColumnIndex("dnd")) == 1);
        }
        cursor.close();
        return conversationInfo;
    }

    /**
     * Runs the table read on the dispatcher's work handler. The callback gets null when the
     * database is not ready and an empty list when the table has no rows.
     */
    public void getConversationInfoListFromDb(final SimpleResultCallback<ArrayList<ConversationInfo>> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<ConversationInfo> conversationInfoList = getConversationInfoListFromDb();
                if (callback != null) {
                    callback.onSuccess(conversationInfoList);
                }
            }
        });
    }

    /**
     * Builds a fresh ConversationInfo per row, so callers may change the results without touching
     * the table or the cache. The pull relies on this when it resets local entries for reporting.
     */
    public ArrayList<ConversationInfo> getConversationInfoListFromDb() {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "getConversationInfoListFromDb db is not init");
            return null;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * from t_conversation", new String[]{});
        ArrayList<ConversationInfo> conversationInfoList = new ArrayList<>();
        ConversationInfo conversationInfo = null;
        while (cursor.moveToNext()) {
            conversationInfo = new ConversationInfo();
            conversationInfo.setTargetId(cursor.getString(cursor.getColumnIndex("cid")));
            conversationInfo.setConversationType(cursor.getInt(cursor.getColumnIndex("type")));
            conversationInfo.setTop(cursor.getInt(cursor.getColumnIndex("top")) == 1);
            conversationInfo.setBackground(cursor.getString(cursor.getColumnIndex("bg")));
            conversationInfo.setMute(cursor.getInt(cursor.getColumnIndex("dnd")) == 1);
            conversationInfoList.add(conversationInfo);
        }
        cursor.close();
        return conversationInfoList;
    }

    /**
     * Deletes the row for one type and target id. The in-memory map is left unchanged, so isTop
     * can still report a removed conversation as top until the map is rebuilt.
     */
    public void removeConversationInfoFromDb(int type, String targetId) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "removeConversationInfoFromDb db is not init");
            return;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();

        String sql = "DELETE FROM t_conversation where type = ? and cid = ?";
        SQLiteStatement st = db.compileStatement(sql);
        st.bindLong(1, type);
        st.bindString(2, targetId);
        st.executeUpdateDelete();
        st.close();

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Drives a full pull: GET the list, read the table on the work handler, diff, report, then
     * rewrite the cache and the table and store the new version. With no database nothing happens
     * and the callback is not called; an HTTP failure is passed on through onFail.
     */
    public void getConversationInfoListFromServer(final Long version, final Callback<List<ConversationInfo>> callback) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "getConversationInfoListFromServer db is not init");
            return;
        }
        Map<String, String> params = new HashMap<>();
        taskDispatcher.getHttpClientHelper().get(CONVERSATION, params, new HttpClientHelper.Callback<InternalConversationInfo>() {
            @Override
            public void onSuccess(final InternalConversationInfo internalConversationInfo) {
                // An empty response body is reported as a null list, and the cache, table and
                // version stay as they were.
                if (internalConversationInfo == null) {
                    callback.onSuccess(null);
                    return;
                }

                final List<ConversationInfo> conversationInfoData = internalConversationInfo.getData();
                // The diff runs inside the callback of the table read, so the local rows reflect
                // the table at that moment, before this pull rewrites it.
                getConversationInfoListFromDb(new SimpleResultCallback<ArrayList<ConversationInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(ArrayList<ConversationInfo> localConversationInfos) {
                        // When the server list is null or empty, every local row is reported with
                        // its settings reset. The table and the cache are then cleared.
                        if (conversationInfoData == null || conversationInfoData.size() == 0) {
                            for (ConversationInfo localConversationInfo : localConversationInfos) {
                                setConversationDataToInit(localConversationInfo);
                            }

                            if (callback != null) {
                                callback.onSuccess(localConversationInfos);
                            }

                            syncConversationInfoToCache(conversationInfoData);
                            syncConversationInfoToDB(conversationInfoData);
                            VersionHelper.setVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.CONVERSATION, internalConversationInfo.getVersion());
                            conversationStateVersion = internalConversationInfo.getVersion();
                        } else {
                            // Collect the entries that changed between the server and the local data
                            List<ConversationInfo> changedData = new ArrayList<>();
                            List<ConversationInfo> forData = new ArrayList<>();
                            List<ConversationInfo> containData = new ArrayList<>();
                            boolean isForInternal = false;

                            // The longer list is walked and the other is searched; equal sizes
                            // walk the local list. Example: server [A, B, C], local [A] → the
                            // server list is walked, B and C are reported as new, and A is
                            // reported only if its flags differ. Server [A with top set, B], local
                            // [A, B, C] → the local list is walked, the server's A is reported, B
                            // is skipped, and C is reset and reported.
                            if (conversationInfoData.size() > localConversationInfos.size()) {
                                isForInternal = true;
                                forData.addAll(conversationInfoData);
                                containData.addAll(localConversationInfos);
                            } else {
                                forData.addAll(localConversationInfos);
                                containData.addAll(conversationInfoData);
                            }

                            // Only entries of the walked list are checked. With the server list
                            // walked, a local row the server dropped is not reported; with the
                            // local list walked, a server entry absent locally is not reported.
                            for (ConversationInfo walked : forData) {
                                if (isForInternal) {
                                    if (isContainTargetData(containData, walked)) {
                                        // Lookup is by target id alone; a type mismatch between
                                        // the two copies shows up as a change through
                                        // conversationDataIsSame.
                                        ConversationInfo counterpart = getTargetData(containData, walked.getTargetId());
                                        if (counterpart != null) {
                                            if (!conversationDataIsSame(walked,counterpart)) {
                                                changedData.add(walked);
                                            }
                                        }
                                    } else {
                                        changedData.add(walked);
                                    }
                                } else {
                                    if (isContainTargetData(containData, walked)) {
                                        ConversationInfo counterpart = getTargetData(containData, walked.getTargetId());
                                        if (counterpart != null) {
                                            if (!conversationDataIsSame(walked,counterpart)) {
                                                // In local-driven mode, the server copy (counterpart) is
                                                // reported for a changed entry, so observers get the
                                                // server's flags, not the stale local ones.
                                                changedData.add(counterpart);
                                            }
                                        }
                                    } else {
                                        // A local row the server no longer lists is reported with
                                        // top, mute and background cleared, so observers see it
                                        // with its settings removed.
                                        setConversationDataToInit(walked);
                                        changedData.add(walked);
                                    }
                                }
                            }

                            // The callback runs before the cache, table and version below are
                            // rewritten.
                            if (callback != null) {
                                callback.onSuccess(changedData);
                            }

                            // Cache and table are rewritten from the full server list, not from
                            // changedData, which only feeds the callback.
                            syncConversationInfoToCache(conversationInfoData);
                            syncConversationInfoToDB(conversationInfoData);
                            VersionHelper.setVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.CONVERSATION, internalConversationInfo.getVersion());
                            conversationStateVersion = internalConversationInfo.getVersion();
                        }
                    }
                });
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
     * Compares top, mute, target id and type; background is not compared, so a change of
     * background alone never counts as changed in the diff. Null on either side counts as
     * different.
     */
    private boolean conversationDataIsSame(ConversationInfo data1,ConversationInfo data2) {
        if (data1 == null || data2 == null) {
            return false;
        }

        if (data1.isTop() == data2.isTop() &&
                data1.isMute() == data2.isMute() &&
                data1.getTargetId().equals(data2.getTargetId()) &&
                data1.getConversationType() == data2.getConversationType()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first entry whose target id equals targetId, skipping entries without an id. It
     * returns null for a null or empty list or a null id.
     */
    private ConversationInfo getTargetData(List<ConversationInfo> containData, String targetId) {
        if (containData != null && containData.size() > 0 && targetId != null) {
            for (ConversationInfo data : containData) {
                if (data.getTargetId() == null) {
                    continue;
                }
                if (data.getTargetId().equals(targetId)) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * True when any entry shares data's target id. Entries with no id are skipped, and a null or
     * empty list, null data or a null id give false.
     */
    private boolean isContainTargetData(List<ConversationInfo> containData, ConversationInfo data) {
        if (containData != null && containData.size() > 0 && data != null && data.getTargetId() != null) {
            for (ConversationInfo interData : containData) {
                if (interData.getTargetId() == null) {
                    continue;
                }
                if (interData.getTargetId().equals(data.getTargetId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets the entry in place to no mute, not top and an empty background; a null background is
     * left null.
     */
    private void setConversationDataToInit(ConversationInfo conversationInfo) {
        if (conversationInfo.isMute()) {
            conversationInfo.setMute(false);
        }

        if (conversationInfo.isTop()) {
            conversationInfo.setTop(false);
        }

        if (conversationInfo.getBackground() != null && !conversationInfo.getBackground().isEmpty()) {
            conversationInfo.setBackground("");
        }
    }

    /**
     * Answers from the table on the work handler. With no dispatcher nothing happens and the
     * callback is not called.
     */
    public void getConversationInfo(final Conversation.ConversationType conversationType, final String targetId, final SimpleResultCallback<ConversationInfo> callback) {
        if (taskDispatcher == null) {
            return;
        }
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // A version of -1 makes it pull from the server first and then read the row the
                // pull just wrote. Otherwise the table is read directly, and a missing row comes
                // back as a null ConversationInfo.
                if (conversationStateVersion == -1) {
                    ConversationTask.this.getConversationInfoListFromServer(conversationStateVersion, new SimpleResultCallback<List<ConversationInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<ConversationInfo> conversationInfoList) {
                            ConversationInfo conversationInfo = getConversationInfoFromDb(conversationType.getValue(), targetId);
                            callback.onSuccess(conversationInfo);
                        }

                        @Override
                        public void onFailOnUiThread(RceErrorCode errorCode) {
                            callback.onFailOnUiThread(errorCode);
                        }
                    });
                } else {
                    ConversationInfo conversationInfo = getConversationInfoFromDb(conversationType.getValue(), targetId);
                    callback.onSuccess(conversationInfo);
                }
            }
        });

    }

    /**
     * The server goes first: the table and the cache change only after the PUT succeeds, so a
     * failed request leaves local state as it was. A null target id throws before any request.
     */
    public void setConversationTop(final Conversation.ConversationType conversationType, final String targetId, final boolean isTop, final BooleanResultCallback callback) {
        if (targetId == null) {
            throw new IllegalArgumentException("targetId : " + targetId);
        }

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("conversation_type", conversationType.getValue());
        parameters.put("target_id", targetId);
        parameters.put("top", isTop ? 1 : 0);

        taskDispatcher.getHttpClientHelper().put(CONVERSATION_TOP, parameters, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo param) {
                insertOrUpdateTopState(conversationType.getValue(), targetId, isTop ? 1 : 0);
                // The cache is touched only after it has been built. Setting top puts an entry
                // (replacing a cached one, e.g. of a muted conversation), and clearing top removes
                // the entry entirely.
                synchronized (ConversationTask.this) {
                    if (conversationMap != null && isTop) {
                        // The new cache entry carries only id, type and top; mute and background
                        // are not copied from the table into it.
                        ConversationInfo conversationInfo = new ConversationInfo();
                        conversationInfo.setTargetId(targetId);
                        conversationInfo.setConversationType(conversationType.getValue());
                        conversationInfo.setTop(isTop);
                        conversationMap.put(targetId, conversationInfo);
                    } else if (conversationMap != null && !isTop && conversationMap.containsKey(targetId)) {
                        conversationMap.remove(targetId);
                    }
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
        });
    }

    /**
     * Checks for an existing row and writes within one transaction. An existing row gets only its
     * top column changed, keeping mute and background. Otherwise a row with just cid, type and top
     * is inserted, and the other columns take the table's defaults.
     */
    private void insertOrUpdateTopState(int conversationType, String targetId, int top) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "insertOrUpdateTopState db is not init");
            return;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = db.rawQuery("select * from t_conversation where type = " + conversationType + " and cid = ?", new String[]{targetId});
        SQLiteStatement st;
        if (cursor.moveToFirst()) {
            st = db.compileStatement("update t_conversation set top = ? where type = ? and cid = ?");
            st.bindLong(1, top);
            st.bindLong(2, conversationType);
            st.bindString(3, targetId);
            st.executeUpdateDelete();
            st.close();
        } else {
            st = db.compileStatement("INSERT OR REPLACE INTO t_conversation (cid, type, top)  VALUES(?, ?, ?)");
            st.bindString(1, targetId);
            st.bindLong(2, conversationType);
            st.bindLong(3, top);
            st.executeInsert();
            st.close();
        }
        cursor.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * imageUrl is a local file path. ThemeTask uploads that file, and the URL it returns is what
     * is sent to the server and stored in the table. A failed upload or PUT goes to onFail, and
     * the in-memory map is not touched.
     */
    public void setConversationBackground(final Conversation.ConversationType conversationType, final String targetId, final String imageUrl, final BooleanResultCallback callback) {
        ThemeTask.getInstance().uploadFile(new File(imageUrl), new SimpleResultCallback<String>() {
            @Override
            public void onSuccessOnUiThread(final String uploadedUrl) {
                RceLog.d(TAG, "uploaded : " + uploadedUrl);
                Map<String, Object> parameters = new HashMap<>();
                parameters.put("conversation_type", conversationType.getValue());
                parameters.put("target_id", targetId);
                parameters.put("background_url", uploadedUrl);
                taskDispatcher.getHttpClientHelper().put(CONVERSATION_BACKGROUD, parameters, new HttpClientHelper.Callback<GsonBaseInfo>() {
                    @Override
                    public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                        insertOrUpdateBackground(conversationType.getValue(), targetId, uploadedUrl);
                        callback.onSuccess(true);
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        callback.onFail(errorCode);
                    }
                });
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * Uses the same check-then-write as insertOrUpdateTopState, but on the bg column; an existing
     * row keeps its top and dnd values.
     */
    private void insertOrUpdateBackground(int conversationType, String targetId, String imageUrl) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "insertOrUpdateBackground db is not init");
            return;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = db.rawQuery("select * from t_conversation where type = " + conversationType + " and cid = ?", new String[]{targetId});
        SQLiteStatement st;
        if (cursor.moveToFirst()) {
            st = db.compileStatement("update t_conversation set bg = ? where type = ? and cid = ?");

            st.bindString(1, imageUrl);
            st.bindLong(2, conversationType);
            st.bindString(3, targetId);
            st.executeUpdateDelete();
            st.close();
        } else {
            st = db.compileStatement("INSERT OR REPLACE INTO t_conversation (cid, type, bg)  VALUES(?, ?, ?)");

            st.bindString(1, targetId);
            st.bindLong(2, conversationType);
            st.bindString(3, imageUrl);
            st.executeInsert();
            st.close();
        }
        cursor.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The server goes first, as in setConversationTop, but only the table's dnd column changes.
     * Cached entries keep their old mute flag until the next rebuild.
     */
    public void setConversationMuteStatus(final Conversation.ConversationType conversationType, final String targetId, final boolean isMute, final BooleanResultCallback callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("conversation_type", conversationType.getValue());
        parameters.put("target_id", targetId);
        parameters.put("not_disturb", isMute ? 1 : 0);
        taskDispatcher.getHttpClientHelper().put(CONVERSATION_NOT_DISTURB, parameters, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                insertOrUpdateDisturbState(conversationType.getValue(), targetId, isMute ? 1 : 0);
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
        });
    }

    private void insertOrUpdateDisturbState(int conversationType, String targetId, int disturbState) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "insertOrUpdateDisturbState db is not init");
            return;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = db.rawQuery("select * from t_conversation where type = " + conversationType + " and cid = ?", new String[]{targetId});
        SQLiteStatement st;
        if (cursor.moveToFirst()) {
            st = db.compileStatement("update t_conversation set dnd = ? where type = ? and cid = ?");

            st.bindLong(1, disturbState);
            st.bindLong(2, conversationType);
            st.bindString(3, targetId);
            st.executeUpdateDelete();
            st.close();
        } else {
            st = db.compileStatement("INSERT OR REPLACE INTO t_conversation (cid, type, dnd)  VALUES(?, ?, ?)");

            st.bindString(1, targetId);
            st.bindLong(2, conversationType);
            st.bindLong(3, disturbState);
            st.executeInsert();
            st.close();
        }
        cursor.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Observers are notified only from the message router after a settings-updated pull. The list
     * keeps duplicates, so one observer added twice is told twice.
     */
    public void addConversationStateChangedObserver(ConversationStateChangedObserver observer) {
        observerList.add(observer);
    }

    public void removeConversationStateChangedObserver(ConversationStateChangedObserver observer) {
        observerList.remove(observer);
    }

    /**
     * The cache is rebuilt from the whole server list, as the table is, so ids the server no
     * longer lists drop out.
     */
    private synchronized void syncConversationInfoToCache(List<ConversationInfo> conversationInfoList) {
        // Creating the map here means later isTop calls use this server list instead of reading
        // the table again.
        if (conversationMap == null) {
            conversationMap = new HashMap<>();
        }
        conversationMap.clear();

        if (conversationInfoList != null) {
            for (int i = 0; i < conversationInfoList.size(); i++) {
                // Keyed by target id alone, so two entries with the same id but different types
                // keep only the later one.
                conversationMap.put(conversationInfoList.get(i).getTargetId(), conversationInfoList.get(i));
            }
        }
    }

    /**
     * Posts the lookup to the work handler and passes its result to the callback, including false
     * when the database is not ready.
     */
    public void isTop(final String targetId, final Conversation.ConversationType type, final SimpleResultCallback<Boolean> calback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                boolean isTop = isTop(targetId, type);
                if (calback != null) {
                    calback.onSuccess(isTop);
                }
            }
        });
    }

    /**
     * Synchronized with the other map users so the lazy build and the scan see a consistent map.
     * Returns false without a database.
     */
    public synchronized boolean isTop(String targetId, Conversation.ConversationType type) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "isTop db is not init");
            return false;
        }

        // Builds the map from the table on first use after start or after unInit. Once built, the
        // map changes only through a pull or setConversationTop, so a mute change or a removed row
        // is not seen here.
        if (conversationMap == null) {
            conversationMap = new HashMap<>();
            SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * from t_conversation", null);

            ConversationInfo conversationInfo = null;
            while (cursor.moveToNext()) {
                conversationInfo = new ConversationInfo();
                conversationInfo.setTargetId(cursor.getString(cursor.getColumnIndex("cid")));
                conversationInfo.setConversationType(cursor.getInt(cursor.getColumnIndex("type")));
                conversationInfo.setTop(cursor.getInt(cursor.getColumnIndex("top")) == 1);
                conversationInfo.setMute(cursor.getInt(cursor.getColumnIndex("dnd")) == 1);
                conversationInfo.setBackground(cursor.getString(cursor.getColumnIndex("bg")));

                // Keyed by cid alone, as in the pull cache, so rows sharing a cid across types
                // leave only the last one read.
                conversationMap.put(cursor.getString(cursor.getColumnIndex("cid")), conversationInfo);
            }
            cursor.close();
        }

        // Id, type and top must all match; a cached entry of another type under the same id gives
        // false.
        for (Map.Entry<String, ConversationInfo> entry : conversationMap.entrySet()) {
            if (entry.getValue().isTop() && targetId.equals(entry.getKey()) && type.getValue() == entry.getValue().getConversationType()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both lifecycle exits drop the cache before the base class runs, so a later session rebuilds
     * it from its own table.
     */
    @Override
    protected void onInactive() {
        unInit();
        super.onInactive();
    }

    @Override
    protected void onLogout() {
        unInit();
        super.onLogout();
    }

    /**
     * Setting the map to null, not just clearing it, makes the next isTop rebuild it from the
     * table.
     */
    private synchronized void unInit() {
        if (conversationMap != null) {
            conversationMap.clear();
            conversationMap = null;
        }
    }

    /**
     * Receives the changed-entry list of a settings pull triggered by an UpdateStatusMessage.
     */
    public interface ConversationStateChangedObserver extends ITaskObserver {
        void onChanged(List<ConversationInfo> conversationInfoList);
    }
}
