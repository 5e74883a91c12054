/*
 * Keeps a set of ITask instances and passes each lifecycle event (registration, login success or
 * failure, re-login, connection, logout, inactive, feature config refresh) to every task in it. It
 * owns the per-user DbHelper and reopens it whenever the active user changes. It also holds the
 * current StaffInfo and a login state that decides whether some events are forwarded. On login it
 * records in syncDataRecord how many sync rounds each task expects, and handleSyncResult counts
 * those rounds down and reports success or failure to the callback created for that login. Tasks
 * must be registered through init before loginSuccess, because only tasks in the set at that point
 * are asked to sync.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.config.ConfigInfo;
import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.db.DbHelperCallback;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TaskDispatcher {

    private static final String TAG = "TaskDispatcher";

    private Handler workHandler;
    private Handler uiHandler;
    /**
     * A HashSet, so tasks are notified in no fixed order rather than registration order;
     * registering the same instance twice keeps one entry, but init still calls onInit both times.
     */
    private Set<ITask> taskList = new HashSet<>();

    private StaffInfo curUser; //当前用户
    private Context context;
    private DbHelper dbHelper;
    private HttpClientHelper httpClientHelper;
    /**
     * Replaced with a new map by each loginSuccess and null before the first one, so
     * handleSyncResult may only be called after a login.
     */
    private Map<ITask, Integer> syncDataRecord; //key为ITask，value为该task剩余的同步数据次数
    /**
     * Null until init is first called, and reLogin and connectSuccess call equals on it, so at
     * least one task must be registered before those run.
     */
    private TaskState curTaskState;
    //数据库回调
    private DbHelperCallback dbHelperCallback;


    /**
     * 任务执行状态
     */
    private enum TaskState {
        INIT,    //初始化
        LOGIN,   //已登录
        LOGOUT,  //已登出
    }

    TaskDispatcher(Context context, HttpClientHelper httpClientHelper,
                   Handler workHandler, Handler uiHandler, DbHelperCallback dbHelperCallback) {
        this.context = context;
        this.httpClientHelper = httpClientHelper;
        this.workHandler = workHandler;
        this.uiHandler = uiHandler;
        this.dbHelperCallback = dbHelperCallback;
    }

    /**
     * 初始化任务并加入任务列表
     */
    public void init(ITask task) {
        // Every registration resets the state to INIT, so registering a task after login takes the
        // dispatcher out of LOGIN and connectSuccess stops forwarding until the next loginSuccess.
        this.curTaskState = TaskState.INIT;
        this.taskList.add(task);
        task.onInit(context, this);
    }


    /**
     * 获取当前登录用户
     */
    public StaffInfo getCurrentUserInfo() {
        return curUser;
    }

    /**
     * 更新当前用户数据
     */
    public void updateCurrentUserInfo(StaffInfo staffInfo) {
        this.curUser = staffInfo;
    }


    /**
     * 通过userId初始化对应用户数据库，返回值为false可能该userId对应用户数据库不存在
     */
    synchronized boolean initDB(String userId) {
        RceLog.d(TAG, "initDB : " + userId + ", curUser = " + curUser);
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        // The database is reopened only when no user is cached or the id differs; for the same id
        // the open DbHelper and cached curUser are kept. After a switch, curUser becomes whatever
        // UserTask reads from the new database, and the return value reports whether that is
        // non-null.
        if (curUser == null || !curUser.getUserId().equals(userId)) {
            initDbHelper(context, userId, dbHelperCallback);
            this.curUser = UserTask.getInstance().getStaffInfoFromDB(userId);
        }
        return curUser != null;
    }

    /**
     * 如果当前用户为空，则初始化数据库
     */
    synchronized void initDBIfNeed(String userId) {
        RceLog.d(TAG, "initDBIfNeed : " + userId + ", curUser = " + curUser);
        // Unlike initDB, this never switches users: once any user is cached, a different userId is
        // ignored.
        if (!TextUtils.isEmpty(userId) && this.curUser == null) {
            initDbHelper(context, userId, dbHelperCallback);
            this.curUser = UserTask.getInstance().getStaffInfoFromDB(userId);
        }
    }

    /**
     * 关闭旧数据库并按userId重新初始化，打印userId方便测试
     */
    private synchronized void initDbHelper(Context context, String userId, DbHelperCallback dbHelperCallback) {
        RceLog.d(TAG, "initDbHelper: userId=" + userId + ", dbHelper=" + dbHelper);
        // The old helper is closed first so that at most one DbHelper is open at a time; it is
        // replaced even when the userId is unchanged.
        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = new DbHelper(context, userId, dbHelperCallback);
    }

    /**
     * 处理同步数据后的回调结果
     */
    synchronized void handleSyncResult(ITask.SyncDataResultCallback callback, ITask task,
                                       long version, RceErrorCode errorCode) {
        // offset is the number of sync rounds still outstanding for the task. A task with no entry
        // (count 0 at login, already finished, or cleared by logout) gives 0, and its result is
        // ignored.
        int offset = 0;
        Integer recordVal = syncDataRecord.get(task);
        if (recordVal != null) {
            offset = recordVal.intValue();
        }
        RceLog.i(TAG, "WMMZITASK syncResult : offset = " + offset
                + ", version = " + version + ", errorCode = " + errorCode);
        if (offset != 0) {
            // && binds tighter than ||. USER_NO_LOGIN and USER_UNAUTHORIZED always fail; any other
            // code except SUCCESS and NOT_MODIFIED fails only when version <= 0. So such an error
            // with version 5 counts as a finished round, and with version 0 it fails. A failure
            // leaves the count as it was.
            if (!errorCode.equals(RceErrorCode.SUCCESS) && version <= 0l && !errorCode.equals(RceErrorCode.NOT_MODIFIED)
                    || errorCode.equals(RceErrorCode.USER_NO_LOGIN) || errorCode.equals(RceErrorCode.USER_UNAUTHORIZED)) {
                callback.onSyncDataFail(task, errorCode);
            } else {
                // For a count of 2, the first good result stores 1. The second reaches 0 and calls
                // onSyncDataSuccess without storing, and that callback is what removes the entry.
                offset--;
                if (offset == 0) {
                    callback.onSyncDataSuccess(task);
                } else {
                    syncDataRecord.put(task, offset);
                }
            }
        }
    }


    /**
     * 登录回调接口
     * <p>
     * cacheLogin为true，为缓存登录
     * cacheLogin为false，非缓存登录
     *
     * @param token      登录返回的token
     * @param myInfo     用户信息
     * @param cacheLogin 是否做缓存登录
     */
    void loginSuccess(final String token, StaffInfo myInfo, final boolean cacheLogin) {
        // myInfo must be non-null; its user id and type are read straight away.
        RceLog.d(TAG, "loginSuccess : " + myInfo + ", cacheLogin = " + cacheLogin);

        // Unlike initDB, the database is reopened unconditionally, even for the user already
        // cached.
        initDbHelper(context, myInfo.getUserId(), dbHelperCallback);
        curUser = myInfo;
        curTaskState = TaskState.LOGIN;

        //将需要做数据同步的Task以及相关次数存入syncDataRecord
        syncDataRecord = new HashMap<>(taskList.size());
        // Tasks that report 0 are left out, so they never hold back completion. If every task
        // reports 0, the map stays empty and onSyncDataSuccess returns early, so a non-cached
        // login then calls onLoginSuccess through no path in this method.
        for (ITask task : taskList) {
            int needSyncCount = task.onSyncDataCount(myInfo.getUserType());
            if (needSyncCount != 0) {
                syncDataRecord.put(task, needSyncCount);
                RceLog.i(TAG, "WMMZITASK will sync data, syncDataCount=" + needSyncCount);
            }
        }

        //做数据同步
        for (final ITask task : taskList) {
            // A cached login notifies each task at once, before its sync. A fresh login defers
            // onLoginSuccess until every sync entry has been removed.
            if (cacheLogin) {
                task.onLoginSuccess(token, this.curUser);
            }
            // Each task gets its own callback object, but all of them share syncDataRecord and the
            // captured token and cacheLogin flag.
            task.onPrepareSyncData(myInfo.getUserType(), new ITask.SyncDataResultCallback() {

                @Override
                void onSyncDataSuccess(ITask task) {
                    // Drops late successes that arrive after logout or inactive cleared the map,
                    // or after every task has already finished.
                    if (syncDataRecord.size() == 0) {
                        return;
                    }

                    syncDataRecord.remove(task);
                    // Only the success that empties the map notifies the tasks, so onLoginSuccess
                    // reaches each task once per fresh login.
                    if (syncDataRecord.size() == 0 && !cacheLogin) {
                        for (ITask loginTask : taskList) {
                            loginTask.onLoginSuccess(token, curUser);
                        }
                    }
                }

                @Override
                void onSyncDataFail(ITask task, RceErrorCode errorCode) {
                    RceLog.e(TAG, "WMMZITASK sync " + errorCode);
                    //只有当cacheLogin=false 才调用client登录失败
                    if (!cacheLogin) {
                        loginFail(errorCode, null);
                    }
                }
            });
        }

    }

    /**
     * 登录失败回调
     */
    void loginFail(RceErrorCode errorCode, LoginInfo loginInfo) {
        RceLog.d(TAG, "loginFail : " + errorCode);
        for (ITask task : taskList) {
            task.onLoginFail(errorCode, loginInfo);
        }
    }

    /**
     * 接口鉴权失败，需要重新登录
     *
     * @param reLoginType : 重新登录类型
     */
    synchronized void reLogin(ITask.ReLoginType reLoginType) {
        RceLog.d(TAG, "reLogin : curState = " + curTaskState);
        // Tasks hear onReLogin only on the first call after a login; later calls in LOGOUT only
        // clear cookies and cancel requests again.
        if (curTaskState.equals(TaskState.LOGIN)) {
            for (ITask task : taskList) {
                task.onReLogin(reLoginType);
            }
        }
        curTaskState = TaskState.LOGOUT;
        httpClientHelper.clearAllCookie();
        httpClientHelper.cancelAllRequest();
    }

    /**
     * 连接成功
     */
    void connectSuccess(String userId) {
        RceLog.d(TAG, "connectSuccess : " + userId);
        // Connection success is forwarded only while logged in, whereas connectFail below is
        // forwarded in any state.
        if (curTaskState.equals(TaskState.LOGIN)) {
            for (ITask task : taskList) {
                task.onConnectSuccess(userId);
            }
        }
    }

    /**
     * 连接失败
     */
    void connectFail(RongIMClient.ConnectionErrorCode errorCode) {
        RceLog.d(TAG, "connectFail : " + errorCode);
        for (ITask task : taskList) {
            task.onConnectFail(errorCode);
        }
    }



    /**
     * 登出
     */
    void logout() {
        RceLog.d(TAG, "logout: curTaskState = " + curTaskState);
        // The state and the sync map are cleared before tasks are notified, so sync results
        // arriving later find no entry. curUser is cleared last, so tasks can still read it inside
        // onLogout.
        curTaskState = TaskState.LOGOUT;
        if (syncDataRecord != null) {
            syncDataRecord.clear();
        }
        for (ITask task : taskList) {
            task.onLogout();
        }
        curUser = null;
    }

    /**
     * inactive
     */
    void inactive() {
        RceLog.d(TAG, "inactive: curTaskState = " + curTaskState);
        // Repeated calls are ignored. Unlike logout, curUser is kept.
        if (curTaskState == TaskState.LOGOUT) {
            return;
        }
        curTaskState = TaskState.LOGOUT;
        if (syncDataRecord != null) {
            syncDataRecord.clear();
        }
        for (ITask task : taskList) {
            task.onInactive();
        }
    }

    public void refreshFeatureConfig(ConfigInfo configInfo){
        for (ITask task : taskList) {
            task.onRefreshFeatureConfig(configInfo);
        }
    }

    public HttpClientHelper getHttpClientHelper() {
        return httpClientHelper;
    }

    /**
     * Returns whichever helper is current; a reference held by a caller is closed by the next
     * initDbHelper.
     */
    public DbHelper getDbHelper() {
        return dbHelper;
    }

    public Handler getWorkHandler() {
        return workHandler;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

}
