/*
 * Each task keeps the context and dispatcher it receives in onInit and overrides only the
 * lifecycle hooks it needs; every other hook stays empty.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;

import cn.rongcloud.rce.lib.config.ConfigInfo;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;

import io.rong.imlib.RongIMClient;

/**
 * Base of the tasks TaskDispatcher drives. The hooks do nothing by default; a task that syncs
 * data at login returns its number of results from onSyncDataCount and reports each one through
 * TaskDispatcher.handleSyncResult.
 */
public abstract class ITask {

    /**
     * Null until onInit runs, so a task cannot use it before then.
     */
    protected TaskDispatcher taskDispatcher;
    protected Context context;

    /**
     * RceInterceptor passes TYPE_NOT_LOGIN when the server answers USER_NO_LOGIN.
     */
    public enum ReLoginType {
        TYPE_NOT_LOGIN,
        TYPE_ACCOUNT_DISABLE,
    }

    /**
     * Its methods are package-private, so only code in this package can implement them.
     */
    public abstract static class SyncDataResultCallback {
        abstract void onSyncDataSuccess(ITask task);

        abstract void onSyncDataFail(ITask task, RceErrorCode errorCode);
    }

    protected void onInit(Context context, TaskDispatcher taskDispatcher) {
        this.context = context;
        this.taskDispatcher = taskDispatcher;
    }

    protected void onLoginSuccess(String token, StaffInfo staffInfo) {
    }

    protected void onLoginFail(RceErrorCode errorCode, LoginInfo loginInfo) {
    }

    protected void onConnectSuccess(String userId) {
    }

    protected void onConnectFail(RongIMClient.ConnectionErrorCode errorCode) {
    }

    protected void onReLogin(ReLoginType reLoginType) {
    }

    protected void onLogout() {
    }

    protected void onInactive() {
    }

    /**
     * This count pairs with onPrepareSyncData; the default of 0 matches its empty body, which
     * reports nothing.
     */
    protected int onSyncDataCount(UserType userType) {
        return 0;
    }

    protected void onPrepareSyncData(UserType userType, SyncDataResultCallback callback) {
    }

    protected void onRefreshFeatureConfig(ConfigInfo configInfo) {
    }
}
