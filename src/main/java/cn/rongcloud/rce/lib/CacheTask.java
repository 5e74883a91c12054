/*
 * Keeps login and session data for a singleton task in the private "RceSp" SharedPreferences file,
 * keeps search history in the per-user database, and checks whether cached login data can be
 * reused. onInit or init must run first, because securitySharedPreference stays null until then; a
 * few getters guard against that and most would throw. The userId field is set at init, by
 * cacheLoginInfo and by getMyStaffInfo, and the login-record methods compare against it. Database
 * work and the validity checks go through the TaskDispatcher passed to onInit, and third-party
 * auth strings are stored through SPUtil with the inherited context.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.common.manager.SettingUrlBean;
import cn.rongcloud.common.util.SPUtil;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;
import cn.rongcloud.rce.lib.db.adapter.SQLiteStatement;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CacheTask extends ITask {

    /**
     * Public name of the preferences file; cacheRestartJson and getRestartJson open it from a
     * Context passed by the caller, so they work without init.
     */
    public static final String RCE_SP = "RceSp";
    private static final String SEARCH_DELAY = "search_delay";
    private static final String USER_3RD_AUTH_EXTRA = "user_third_auth_extra";
    private static final String USER_3RD_AUTH_INFO = "user_third_auth_info";
    private static final String USER_AUTH_WORD = "user_auth_word";

    /**
     * Null until onInit or init runs; getUserId, getFileAssistant, getCode and isCacheValid check
     * for that, while most other accessors dereference it directly.
     */
    private SharedPreferences securitySharedPreference;
    /**
     * In-memory copy of the logged-in id; getUserId reads the preference instead, so the two can
     * differ until cacheLoginInfo or getMyStaffInfo refreshes this field.
     */
    private String userId;
    /**
     * Flag kept in memory only, read and written through isLoadingInActivity and
     * setLoadingInActivity; it is not persisted and resets when the process restarts.
     */
    private boolean isLoadDataInActivity=false;
    public  boolean onMain=false;

    private CacheTask() {
    }

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and the
     * JVM makes that class initialization thread-safe.
     */
    private static class SingleTonHolder {
        private static  CacheTask sIns = new CacheTask();
    }

    public static CacheTask getInstance() {
        return CacheTask.SingleTonHolder.sIns;
    }

    @Override
    public void onInit(Context context, TaskDispatcher dispatcher) {
        super.onInit(context, dispatcher);
        securitySharedPreference = context.getSharedPreferences(RCE_SP, Context.MODE_PRIVATE);
        userId = securitySharedPreference.getString("userId", null);
    }

    /**
     * Loads the same preferences as onInit but sets no dispatcher, so methods that use
     * taskDispatcher still need onInit.
     */
    public void init(Context context) {
        securitySharedPreference = context.getSharedPreferences(RCE_SP, Context.MODE_PRIVATE);
        userId = securitySharedPreference.getString("userId", null);
    }

    /**
     * The field is updated before the write, so the login-record methods use the new id at once;
     * commit writes synchronously, and lastLoginTime is set to the current time in milliseconds,
     * read back by getLoginLastTime.
     */
    public void cacheLoginInfo(String userId, String account, String token, String deviceId, int pwdSecurity, boolean mobileAccess) {
        this.userId = userId;
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putString("userId", userId);
        editor.putString("account", account);
        editor.putString("token", token);
        editor.putString("deviceId", deviceId);
        editor.putInt("pwdSecurity", pwdSecurity);
        editor.putBoolean("mobileAccess", mobileAccess);
        editor.putLong("lastLoginTime",System.currentTimeMillis());
        editor.commit();
    }

    public void cacheToken(String token) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putString("token", token);
        editor.commit();
    }

    /**
     * apply writes asynchronously and reports no result, unlike the commit calls in most other
     * setters.
     */
    public void cacheVersionCode(int code) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putInt("versionCode", code);
        editor.apply();
    }

    public void cacheAppKey(String appkey) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putString("appkey", appkey);
        editor.commit();
    }
    public String getCacheAppkey(){
       return securitySharedPreference.getString("appkey", null);
    }
    public void cacheAMapAppKey(String appkey) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putString("amapAppkey", appkey);
        editor.commit();
    }
    public String getCacheAMapAppkey(){
        return securitySharedPreference.getString("amapAppkey", null);
    }
    public void cacheApplicationId(String applicationId) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putString("applicationId", applicationId);
        editor.commit();
    }

    public String getCacheApplicationId() {
        return securitySharedPreference.getString("applicationId", null);
    }

    public long getLoginLastTime(){
        return securitySharedPreference.getLong("lastLoginTime", 0);
    }

    public void cacheDebugMode(boolean debugMode) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putBoolean("debugMode", debugMode);
        editor.commit();
    }

    public void cacheServerConfigList(String serverConfigList) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putString("serverConfig", serverConfigList);
        editor.commit();
    }

    public String getServerConfigList() {
        return securitySharedPreference.getString("serverConfig", "");
    }

    /**
     * Returns the result of the synchronous commit; a null json is stored as "", so getRestartJson
     * returns "" whether nothing was cached or null was.
     */
    public boolean cacheRestartJson(Context context, String json) {
        SharedPreferences.Editor editor = context.getSharedPreferences(RCE_SP, Context.MODE_PRIVATE).edit();
        editor.putString("restartJson", json == null ? "" : json);
        return editor.commit();
    }

    /**
     * 获取重启数据
     */
    public String getRestartJson(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(RCE_SP, Context.MODE_PRIVATE);
        return preferences.getString("restartJson", "");
    }

    public void cacheFirstOpenAppTemp(long temp) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
    }

    /**
     * Returns "" both before init and when no id is stored, whereas getToken, getAppKey and
     * similar getters return null for a missing key.
     */
    public String getUserId() {
        return securitySharedPreference != null ? securitySharedPreference.getString("userId", "") : "";
    }

    /**
     * Needs onInit to have set taskDispatcher; the cookie comes from its HttpClientHelper, not
     * from these preferences.
     */
    public String getCookie() {
        return taskDispatcher.getHttpClientHelper().getCookie();
    }

    public void cacheCode(String code) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putString("code", code);
        editor.commit();
    }
    /**
     * Always stores false; getFileAssistant defaults to true, so once this runs it reads false,
     * and clearAllCache does not remove the key.
     */
    public void cacheFileAssistant() {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putBoolean("fileAssistant", false );
        editor.commit();
    }
    public void cacheSearchDelay(int searchDelay) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putInt(SEARCH_DELAY, searchDelay );
        editor.commit();
    }
    public int getSearchDelay() {
        // 300 is returned when cacheSearchDelay has never run.
        return securitySharedPreference.getInt(SEARCH_DELAY, 300);
    }
    public boolean getFileAssistant() {
        if(securitySharedPreference == null) {
            return true;
        }
       return securitySharedPreference.getBoolean("fileAssistant", true );
    }
    /**
     * Returns "" before init but null after init when no code was cached.
     */
    public String getCode() {
        if (securitySharedPreference == null) {
            return "";
        }
        return securitySharedPreference.getString("code", null);
    }

    public String getToken() {
        return securitySharedPreference.getString("token", null);
    }

    public String getAppKey() {
        return securitySharedPreference.getString("appkey", null);
    }

    /**
     * Returns true only when token and appkey are non-empty, the appkey equals the app key from
     * FeatureConfigManager's RongIM info, the database for the stored userId initializes, current
     * user info exists, and for a non-visitor the staff data version is not -1.
     */
    public boolean isCacheValid() {
        if (securitySharedPreference == null) {
            return false;
        }

        boolean isValidToken = false;
        String cacheToken = getToken();
        String cacheAppkey = securitySharedPreference.getString("appkey", null);
        if (!TextUtils.isEmpty(cacheToken) && !TextUtils.isEmpty(cacheAppkey)) {
            isValidToken = cacheAppkey.equals(FeatureConfigManager.getInstance().getRongIMInfo().getAppKey());
        }
        boolean simpleStaffCache = false;
        String userId = securitySharedPreference.getString("userId", null);

        // Runs on the caller's thread with whatever userId is stored, which may be null.
        boolean isInitDB = taskDispatcher.initDB(userId);
        // visitors skip the sync check and keep the DB init result
        boolean validStaffCache = isInitDB;
        if (isInitDB) {
            simpleStaffCache = taskDispatcher.getCurrentUserInfo() != null;
            // Example: a visitor whose database initializes keeps validStaffCache true without the
            // staff version check; a staff user gets the result of isSyncDataEffective instead.
            if (simpleStaffCache && !UserType.VISITOR.equals(taskDispatcher.getCurrentUserInfo().getUserType())) {
                validStaffCache = isSyncDataEffective();
            }
            RceLog.d("WMMZITASK", "isSyncDataEffective()=" + validStaffCache);
        }

        // simpleStaffCache is required as well, because validStaffCache equals isInitDB even when
        // no current user info was found.
        return isValidToken && validStaffCache && simpleStaffCache;
    }
    /**
     * Asynchronous variant: the null checks and database init run on the calling thread, then the
     * token and user checks run on the work handler; each path ends in onSuccessOnUiThread, and
     * unlike the synchronous version the result does not depend on isSyncDataEffective.
     */
    public void isCacheValid(SimpleResultCallback<Boolean> callback) {
        if (securitySharedPreference == null||taskDispatcher==null) {
              callback.onSuccessOnUiThread(false);
              return;
        }
        String  userId = securitySharedPreference.getString("userId", null);
        if (userId == null) {
            callback.onSuccessOnUiThread(false);
            return;
        }
        if (taskDispatcher == null) {
            callback.onSuccessOnUiThread(false);
            return;
        }

        boolean  isInitDB = taskDispatcher.initDB(userId);
        if (isInitDB) {
            // The user lookup and app key comparison run on the dispatcher's work thread, and the
            // answer is handed back through onSuccessOnUiThread.
            taskDispatcher.getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    boolean validUser=taskDispatcher.getCurrentUserInfo()!= null;
                    RceLog.d("CacheValid","validUser="+validUser);
                    boolean validToken=false;
                    String cacheToken = getToken();
                    String cacheAppkey = securitySharedPreference.getString("appkey", null);
                    RceLog.d("CacheValid","cacheAppkey="+cacheAppkey);
                    if (!TextUtils.isEmpty(cacheToken) && !TextUtils.isEmpty(cacheAppkey)) {
                        validToken = cacheAppkey.equals(FeatureConfigManager.getInstance().getRongIMInfo().getAppKey());
                    }
                    // Each isSyncDataEffective call here only feeds a log line and queries the
                    // staff version again; ret is computed from validToken and validUser alone.
                    RceLog.d("CacheValid","isSyncDataEffective()=" + isSyncDataEffective());
                    RceLog.d("CacheValid","validToken="+validToken);
                    RceLog.d("CacheValid","validUser="+validUser);
                    boolean ret=validToken&&validUser;
                    RceLog.d("CacheValid","ret="+ret);
                    RceLog.d("CacheValid","isSyncDataEffective=" + isSyncDataEffective());
                    RceLog.d("CacheValid","ret="+ret);
                    callback.onSuccessOnUiThread(ret);
                }
            });
        }else {
            callback.onSuccessOnUiThread(false);
        }

    }
    public String getDeviceId() {
        return securitySharedPreference.getString("deviceId", null);
    }

    /**
     * Never returns null: an empty StaffInfo is returned when there is no dispatcher or when the
     * user is still missing after initDBIfNeed, and the userId field is refreshed from the
     * preferences along the way.
     */
    public StaffInfo getMyStaffInfo() {
        if (taskDispatcher == null) {
            return new StaffInfo();
        }
        if (taskDispatcher.getCurrentUserInfo() == null) {
            userId = getUserId();
            taskDispatcher.initDBIfNeed(userId);
        }
        StaffInfo info = taskDispatcher.getCurrentUserInfo();
        return info != null ? info : new StaffInfo();
    }

    public String getAccount() {
        return securitySharedPreference.getString("account", "");
    }

    public int getVersionCode() {
        // -1 signals that cacheVersionCode has never run.
        return securitySharedPreference.getInt("versionCode", -1);
    }

    public boolean isDebugMode() {
        return securitySharedPreference.getBoolean("debugMode", false);
    }

    public int getPwdSecurity() {
        // -1 when no login has stored a password security value.
        return securitySharedPreference.getInt("pwdSecurity", -1);
    }

    public boolean getMobileAccess() {
        // Defaults to true when the flag was never written or was removed by clearAllCache.
        return securitySharedPreference.getBoolean("mobileAccess", true);
    }

    /**
     * The NullPointerException raised before init is caught and logged; otherwise the value is
     * written asynchronously with apply.
     */
    public void setFirstResetPwdSuccess(boolean isFirstResetPwd) {
        try {
            SharedPreferences.Editor editor = securitySharedPreference.edit();
            editor.putBoolean("isFirstResetPwd", isFirstResetPwd);
            editor.apply();
        } catch (NullPointerException e) {
            Log.e("setFirstResetPwdSuccess", "NullPointerException", e);
        }
    }

    public void setMobileAccess(boolean mobileAccess) {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putBoolean("mobileAccess", mobileAccess);
        editor.commit();
    }

    /**
     * Removes only the listed login keys, so account, code, serverConfig, versionCode, loginlist
     * and the other keys stay; the in-memory userId field is not changed here, and cookies are
     * cleared and pending requests cancelled when a dispatcher and HTTP helper exist.
     */
    public void clearAllCache() {
        RceLog.d("WMMZITASK", "clearAllCache");
        if (securitySharedPreference != null) {
            securitySharedPreference
                    .edit()
                    .remove("userId")
                    .remove("token")
                    .remove("appkey")
                    .remove("deviceId")
                    .remove("debugMode")
                    .remove("pwdSecurity")
                    .remove("isFirstResetPwd")
                    .remove("mobileAccess")
                    .apply();
        }
        if (taskDispatcher != null && taskDispatcher.getHttpClientHelper() != null) {
            taskDispatcher.getHttpClientHelper().clearAllCookie();
            taskDispatcher.getHttpClientHelper().cancelAllRequest();
        }
    }

    /**
     * Removes the key that clearAllCache leaves in place, so the account can be kept across a
     * logout and cleared separately.
     */
    public void clearAccountCache() {
        securitySharedPreference
                .edit()
                .remove("account")
                .apply();
    }

    /**
     * Runs on the caller's thread and does nothing without a DbHelper; SQLite's INSERT OR REPLACE
     * replaces any existing row that conflicts on a unique constraint of t_search_record.
     */
    public void saveToSearchHistoryDb(String keyword) {
        if (taskDispatcher.getDbHelper() != null) {
            SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO t_search_record (key_word, create_time) values(?, ?)");
            statement.bindString(1, keyword);
            statement.bindLong(2, System.currentTimeMillis());
            statement.executeInsert();
            statement.close();
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * The query runs on the work handler and onSuccess is called on that thread, not the UI
     * thread; with a null callback nothing is queried.
     */
    public void getSearchHistory(int limit, SimpleResultCallback<List<String>> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    List<String> searchHistoryList = getSearchHistoryFromDb(limit);
                    callback.onSuccess(searchHistoryList);
                }
            }
        });
    }

    private List<String> getSearchHistoryFromDb(int limit) {
        List<String> searchHistoryList = new ArrayList<>();
        if (taskDispatcher.getDbHelper() != null) {
            SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
            // Example: limit 10 yields at most ten distinct keywords, newest first; the int is
            // concatenated into the SQL, and SQLite treats a negative LIMIT as no limit.
            String SQL = "select distinct key_word from t_search_record order by create_time desc limit " + limit;
            Cursor cursor = db.rawQuery(SQL, null);
            while (cursor.moveToNext()) {
                searchHistoryList.add(cursor.getString(0));
            }
            cursor.close();
        }
        return searchHistoryList;
    }

    public void cacheRefreshTime() {
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        editor.putLong("refresh_time", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * The primitive long is boxed, and 0 is returned when cacheRefreshTime has never run.
     */
    public Long getRefreshTime() {
        return securitySharedPreference.getLong("refresh_time", 0);
    }

    /**
     * Full staff data counts as saved when VersionHelper reports a STAFF version other than -1;
     * the version is read twice, once for the log and once for the result, and the answer is false
     * when there is no DbHelper.
     */
    public boolean isSyncDataEffective() {
        DbHelper dbHelper = taskDispatcher.getDbHelper();
        if (dbHelper != null) {
            RceLog.d("CacheValid","全量数据是否成功保存至数据库:" + (VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.STAFF) != -1));
            return VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.STAFF) != -1;
        } else {
            return false;
        }
    }

    /**
     * Reads the JSON id list under "loginlist", appends the userId field if it is missing, and
     * writes it back. Example: stored ["a"] with userId "b" becomes ["a","b"], and a second call
     * leaves it unchanged.
     */
    public void saveLoginRecord() {
        List<String> loginList = new ArrayList<String>();
        String loginListStr = securitySharedPreference.getString("loginlist", null);
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        Gson gson = new Gson();
        if (loginListStr != null) {
            loginList = gson.fromJson(loginListStr, new TypeToken<List<String>>() {
            }.getType());
        }
        if (!loginList.contains(userId)) {
            loginList.add(userId);
        }
        editor.putString("loginlist", gson.toJson(loginList));
        editor.apply();
    }

    /**
     * Uses the userId field, not the stored preference; false when no list has ever been saved.
     */
    public boolean isLoginRecord() {

        List<String> loginList = new ArrayList<String>();
        String loginListStr = securitySharedPreference.getString("loginlist", null);
        Gson gson = new Gson();
        if (loginListStr != null) {
            loginList = gson.fromJson(loginListStr, new TypeToken<List<String>>() {
            }.getType());
        }
        for (String id : loginList) {
            if (id.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 移除当前账号的登录记录
     */
    public void cleanCurrentLoginRecord() {
        List<String> loginList = new ArrayList<String>();
        String loginListStr = securitySharedPreference.getString("loginlist", null);
        SharedPreferences.Editor editor = securitySharedPreference.edit();
        Gson gson = new Gson();
        if (loginListStr != null) {
            loginList = gson.fromJson(loginListStr, new TypeToken<List<String>>() {
            }.getType());
        }

        Iterator<String> it = loginList.iterator();
        while (it.hasNext()) {
            String id = it.next();
            if (id.equals(userId)) {
                it.remove();
            }
        }
        editor.putString("loginlist", gson.toJson(loginList));
        editor.apply();

    }

    /**
     * These auth values go through SPUtil with the inherited context rather than
     * securitySharedPreference, so clearAllCache does not remove them.
     */
    public void cache3rdAuthExtra(String authExtra) {
        SPUtil.put(context, USER_3RD_AUTH_EXTRA, authExtra);
    }

    public String get3rdAuthExtra() {
        return SPUtil.get(context, USER_3RD_AUTH_EXTRA);
    }

    public void cache3rdAuthInfo(String authInfo) {
        SPUtil.put(context, USER_3RD_AUTH_INFO, authInfo);
    }

    public String get3rdAuthInfo() {
        return SPUtil.get(context, USER_3RD_AUTH_INFO);
    }

    public void cacheAuthWord(String authWord) {
        SPUtil.put(context, USER_AUTH_WORD, authWord);
    }

    public String getAuthWord() {
        return SPUtil.get(context, USER_AUTH_WORD);
    }

    /**
     * Reflects only the last call to setLoadingInActivity in this process; the initial value is
     * false.
     */
    public boolean isLoadingInActivity() {
        return  isLoadDataInActivity;

    }
    public void setLoadingInActivity(boolean loadingInActivity) {
        isLoadDataInActivity=loadingInActivity;
    }

    /**
     * 获取设置中设置的地址
     */
    public void getSettingURL(SimpleResultCallback<ArrayList<SettingUrlBean>> callback) {
        if(taskDispatcher == null) {
            return;
        }
        taskDispatcher.getHttpClientHelper().get("/setting/appH5Link/list",
                new HttpClientHelper.Callback<ArrayList<SettingUrlBean>>() {

                    @Override
                    public void onSuccess(ArrayList<SettingUrlBean> result) {
                        if (callback != null) {
                            callback.onSuccess(result);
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
