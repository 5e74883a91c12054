/*
 * Singleton that runs the client's account flows against the HTTP server: password or
 * verification-code login, refresh login from cached credentials, logout, account deletion,
 * password checks and changes, verification codes, visitor and staff registration, and the server
 * version query. Each request goes through the dispatcher's HTTP helper, and results are mapped to
 * the caller's callback. After a login, the answer is written to CacheTask and CacheManager,
 * handed to taskDispatcher.loginSuccess, and followed by EventBus events. The dispatcher's ITask
 * lifecycle hooks are relayed to registered LoginStateObservers on the UI handler. The class keeps
 * the last re-login reason and the server's login status list, and needs onInit to run first,
 * because the device info and device id are read through the stored context.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.text.TextUtils;

import cn.rongcloud.common.manager.CacheManager;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.event.Event;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.InactiveCommandMessage;
import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;
import cn.rongcloud.rce.lib.message.UpdateStatusMessage;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.model.RefreshTokenInfo;
import cn.rongcloud.rce.lib.model.RegisterInfo;
import cn.rongcloud.rce.lib.model.ServerInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.VerificationCodeInfo;
import cn.rongcloud.rce.lib.model.VerifyCodeInfo;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.utils.DeviceInfoUtils;
import cn.rongcloud.rce.lib.utils.RSAUtils;

import io.rong.imkit.utils.language.LangUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Lifecycle hooks from ITask (onLoginSuccess, onLoginFail, onConnectSuccess, onReLogin,
 * onInactive) are relayed here to LoginStateObservers, and the public methods start the server
 * calls that lead to them.
 */
public class AuthTask extends ITask {
    private static final String USER_REGISTER = "/user/register";
    private static final String USER_LOGIN = "/user/login";
    private static final String USER_LOGIN_REFRESH = "/user/login_refresh";
    private static final String USER_REFRESH_TOKEN = "/user/refresh_token";
    private static final String USER_REFRESH_3RD_AUTH = "/user/refresh_third_auth";
    private static final String USER_LOGOUT = "/user/logout";
    /**
     * Two placeholders filled by String.format. requestCode puts the code type first and the phone
     * second, so codeType "register" and tel "T" give "/user/send_code/register/T".
     */
    private static final String USER_REQUEST_CODE = "/user/send_code/%s/%s";
    /**
     * verifyCode fills this pattern with the phone first and the code second, so tel "T" and code
     * "C" give "/user/verify_code/T/C".
     */
    private static final String USER_VERIFY_CODE = "/user/verify_code/%s/%s";
    /**
     * Same path as USER_CHANGE_PWD.
     */
    private static final String USER_RESET_PWD = "/user/change_password";
    private static final String USER_CHANGE_PWD = "/user/change_password";
    private static final String SERVER_INFO = "/misc/version";
    private static final String VISITOR_ADD = "/visitors/addAppVisitor";
    private static final String STAFFS_APPCREATE = "/staffs/appCreateStaff";
    /**
     * Each security_ path replaces its plain counterpart only when FeatureConfigManager returns a
     * non-empty public key. That check is made at request time, so a key that changes between
     * calls switches the endpoint.
     */
    private static final String USER_SECURITY_CHANGE_PWD = "/user/security_change_password";
    private static final String USER_VERIFY_PASSWORD = "/user/verify_password";
    private static final String USER_SECURITY_VERIFY_PASSWORD= "/user/security_verify_password";
    private static final String USER_SECURITY_RESET_PWD = "/user/security_reset_password";
    private static final String USER_SECURITY_LOGIN = "/user/security_login";
    private static final String USER_SECURITY_REGISTER = "/user/security_register";

    /**
     * 最近一次需要重新登录的类型
     */
    private ReLoginType reLoginType;

    /**
     * Null until a login answer or a presence update arrives. Each login replaces the whole list,
     * and updateLoginStatuses merges single entries into it in place.
     */
    private List<LoginInfo.LoginStatusEntity> loginStatuses;
    /**
     * Observers are notified in registration order. Adding the same observer twice makes it fire
     * twice per event, and remove drops only the first occurrence.
     */
    private List<LoginStateObserver> loginStateObservers = new ArrayList<>();
    /**
     * Set only in onInit. Both login request builders and visitorsAddRequestCode read device info
     * through it, so they depend on onInit having run.
     */
    private Context context;

    /**
     * 私有构造函数
     */
    private AuthTask() {

    }

    /**
     * The instance is created when SingleTonHolder is first loaded, which is the first call here,
     * and the class loader guarantees there is only one.
     */
    public static AuthTask getInstance() {
        return SingleTonHolder.sIns;
    }

    /**
     * 最近需要重新登录的类型
     *
     * @return 重新登录的类型
     */
    public ReLoginType getReLoginType() {
        return reLoginType;
    }

    /**
     * Resets the value that getReLoginType reports. onLoginSuccess, login and loginWithCache also
     * reset it on their own.
     */
    public void clearReloginType(){
        this.reLoginType = null;
    }

    @Override
    public void onInit(Context context, TaskDispatcher dispatcher) {
        super.onInit(context, dispatcher);
        this.context = context;

        // 强制下线消息
        RongIMClient.registerMessageType(InactiveCommandMessage.class);

        // 强制下线消息接收处理
        IMTask.getInstance().addReceiveMessageRouter(new IMTask.ReceiveMessageRouter() {
            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
                if (message.getContent() instanceof InactiveCommandMessage) {
                    // Subscribers get ReceiveInactiveEvent before the dispatcher is told to go
                    // inactive.
                    EventBus.getDefault().post(new Event.ReceiveInactiveEvent());
                    taskDispatcher.inactive();
                    return true;
                } else if (message.getContent() instanceof UpdateStatusMessage) {
                    ((UpdateStatusMessage) message.getContent()).getCommandType();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onLoginSuccess(String token, final StaffInfo staffInfo) {
        taskDispatcher.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : loginStateObservers) {
                    observer.onLoginSuccess();
                }
            }
        });
        reLoginType = null;
    }

    @Override
    public void onLoginFail(final RceErrorCode errorCode, final LoginInfo loginInfo) {
        taskDispatcher.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : loginStateObservers) {
                    observer.onLoginFailure(errorCode, loginInfo);
                }
            }
        });
    }

    @Override
    public void onConnectSuccess(String userId) {
        taskDispatcher.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : loginStateObservers) {
                    observer.onConnectSuccess();
                }
            }
        });
    }

    @Override
    public void onReLogin(final ReLoginType type) {
        taskDispatcher.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : loginStateObservers) {
                    observer.onReLogin(type);
                }
            }
        });
        reLoginType = type;
    }

    @Override
    public void onInactive() {
        CacheTask.getInstance().clearAllCache();
        taskDispatcher.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : loginStateObservers) {
                    observer.onInactive();
                }
            }
        });
        reLoginType = ReLoginType.TYPE_ACCOUNT_DISABLE;
    }

    /**
     * 刷新 Token
     *
     * @param callback 回调
     */
    public void refreshToken(final SimpleResultCallback<String> callback) {
        taskDispatcher.getHttpClientHelper().post(USER_REFRESH_TOKEN, new HttpClientHelper.Callback<RefreshTokenInfo>() {
            @Override
            public void onSuccess(RefreshTokenInfo gsonRefreshTokenInfo) {
                if (callback != null) {
                    callback.onSuccess(gsonRefreshTokenInfo.getToken());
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
     * 用缓存的 account、token、deviceId 进行刷新登录
     *
     * @param callback      刷新登录的结果回调
     * @param cacheCallback 刷新登录成功与否的回调
     */
    public void loginWithCache(final SimpleResultCallback<LoginInfo> callback, final BooleanResultCallback cacheCallback) {
        final String account = CacheTask.getInstance().getAccount();
        // The cached token is handed to loginSuccess below, so a cache login reuses the stored
        // token rather than any password.
        final String token = CacheTask.getInstance().getToken();
        final String deviceId = CacheTask.getInstance().getDeviceId();
        // The database is opened for the cached user id before the current user is read. The null
        // branch below is taken when that read finds no staff record.
        taskDispatcher.initDBIfNeed(CacheTask.getInstance().getUserId());
        final StaffInfo staffInfo = taskDispatcher.getCurrentUserInfo();
        reLoginType = null;
        RceLog.i("WMMZITASK", "loginWithCache account = " + account + " deviceId = " + deviceId);
        // Without a stored staff record no request is sent. The dispatcher is asked for a
        // TYPE_NOT_LOGIN re-login and both callbacks fail with UNKNOWN.
        if (staffInfo != null) {
            internalRefreshLogin(account, deviceId, LoginStatus.LOGIN_STATUS.online, new LoginCallback() {
                @Override
                public void onSuccess(LoginInfo loginInfo) {
                    // The server's status list replaces the local one wholesale, and the new list
                    // is broadcast right away.
                    loginStatuses = loginInfo.getLoginStatus();
                    EventBus.getDefault().post(new cn.rongcloud.rce.lib.model.Event.LoginStatusEvent(loginStatuses));
                    boolean needUpdateStaffInfo = false;
                    // Only userType and companyId are synced from the server. The in-memory and
                    // database copies are written only when one of them differs. The user type
                    // comes from the top level of the answer, as in login; the server's companyId
                    // must be non-null, since equals is called on it.
                    if (!loginInfo.getUserType().equals(staffInfo.getUserType())) {
                        staffInfo.setUserType(loginInfo.getUserType());
                        needUpdateStaffInfo = true;
                    }
                    if (!loginInfo.getStaffInfo().getCompanyId().equals(staffInfo.getCompanyId())) {
                        staffInfo.setCompanyId(loginInfo.getStaffInfo().getCompanyId());
                        needUpdateStaffInfo = true;
                    }
                    // The database write happens only when a field changed, and it happens before
                    // loginSuccess, so the dispatcher sees the updated record.
                    if(needUpdateStaffInfo) {
                        taskDispatcher.updateCurrentUserInfo(staffInfo);
                        UserTask.getInstance().saveStaffInfoToDb(staffInfo);
                    }

                    CacheTask.getInstance().cacheRefreshTime();
                    CacheTask.getInstance().setMobileAccess(loginInfo.getMobileAccess());
                    RceLog.i("WMMZITASK","internalRefreshLogin : " + String.valueOf(loginStatuses));
                    CacheManager.getInstance().cacheUserId(staffInfo.getUserId());
                    CacheManager.getInstance().cacheUserName(staffInfo.getName());
                    CacheManager.getInstance().cacheUserPortrait(staffInfo.getPortraitUrl());
                    // CacheManager stores the token from the refresh answer, while loginSuccess
                    // below receives the token read from CacheTask.
                    CacheManager.getInstance().cacheToken(loginInfo.getToken());
                    CacheManager.getInstance().cacheIsLogin(true);
                    CacheManager.getInstance().cachePhone(staffInfo.getMobile());
                    CacheManager.getInstance().cacheUserStartMeeting(loginInfo.getStartMeeting());
                    CacheManager.getInstance().cacheUserTeamPermissions(loginInfo.getTeamPermissions());
                    taskDispatcher.loginSuccess(token, staffInfo, true);
                    // Sync starts only after the dispatcher has handled the successful login.
                    EventBus.getDefault().post(new cn.rongcloud.rce.lib.model.Event.SyncStartEvent());
                    if (callback != null) {
                        callback.onSuccess(loginInfo);
                    }
                    if(cacheCallback != null) {
                        cacheCallback.onSuccess(true);
                    }
                }

                @Override
                public void onFail(RceErrorCode errorCode, LoginInfo loginInfo) {
                    RceLog.e("WMMZITASK", "internalRefreshLogin : " + errorCode);
                    if (callback != null) {
                        callback.onFail(errorCode);
                    }
                    if(cacheCallback != null) {
                        cacheCallback.onFail(errorCode);
                    }
                }
            });
        } else {
            RceLog.w("WMMZITASK", "can not get myStaff from db, db upgrade maybe. need relogin");
            taskDispatcher.reLogin(ReLoginType.TYPE_NOT_LOGIN);
            if (callback != null) {
                callback.onFail(RceErrorCode.UNKNOWN);
            }
            if(cacheCallback != null) {
                cacheCallback.onFail(RceErrorCode.UNKNOWN);
            }
        }
    }

    /**
     * Overload for callers that only need to know whether the cache login worked.
     */
    public void loginWithCache(final BooleanResultCallback cacheCallback) {
        loginWithCache(null,cacheCallback);
    }
    /**
     * Overload with no callbacks. The outcome is then seen only through the cache writes, the
     * dispatcher and the EventBus events.
     */
    public void loginWithCache() {
        loginWithCache(null,null);
    }


    /**
     * Builds the same device_info block as internalLogin but sends no password or code, only the
     * username, the agent with the cached device id, and the status.
     */
    private void internalRefreshLogin(final String account, final String deviceId, LoginStatus.LOGIN_STATUS status, final LoginCallback callback) {

        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("username", account);

        Map<String, String> agentMap = new HashMap<>();
        agentMap.put("platform", "Android");
        agentMap.put("device_id", deviceId);

        bodyMap.put("agent", agentMap);
        bodyMap.put("status", status.name());

        Map<String, Object> userDeviceInfo = new HashMap<>();
        userDeviceInfo.put("app_version", DeviceInfoUtils.getVersionName(context));
        userDeviceInfo.put("app_version_code", DeviceInfoUtils.getVersionCode(context));
        // The language is sent as "zh-CN" only when the current locale value equals LOCALE_CHINA's
        // value. Every other locale is sent as "en-US".
        userDeviceInfo.put("app_language", LangUtils.getCurrentLanguage(context).value().equals(LangUtils.RCLocale.LOCALE_CHINA.value()) ? "zh-CN" : "en-US");

        userDeviceInfo.put("os_version", DeviceInfoUtils.getBuildVersion());
        userDeviceInfo.put("device_name", DeviceInfoUtils.getPhoneBrand());
        userDeviceInfo.put("device_model", DeviceInfoUtils.getPhoneModel());
        userDeviceInfo.put("network", DeviceInfoUtils.getCurrentNetType(context));
        userDeviceInfo.put("timezone", DeviceInfoUtils.getCurrentTimeZone());
        userDeviceInfo.put("operator", DeviceInfoUtils.getProvidersName(context));
        // The imei field is read fresh from DeviceUtils on every call, whereas the agent's
        // device_id in a refresh login is the value cached at the last password login.
        userDeviceInfo.put("imei", DeviceUtils.getDeviceId(context));
        userDeviceInfo.put("package_name", context.getPackageName());
        bodyMap.put("device_info", userDeviceInfo);

        taskDispatcher.getHttpClientHelper().post(USER_LOGIN_REFRESH, bodyMap, new HttpClientHelper.ResultCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                if (callback != null) {
                    callback.onSuccess(loginInfo);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode, LoginInfo loginInfo) {
                if (callback != null) {
                    callback.onFail(errorCode, loginInfo);
                }
            }
        });
    }

    /**
     * A non-null, non-empty verify_code sends the code with login_flag "verifyCode" and no
     * password field. A null or empty code sends the encrypted password instead, so verify_code ""
     * takes the password branch.
     */
    private void internalLogin(final String account, final String password, final String otherPartAuth, LoginStatus.LOGIN_STATUS status, String deviceId, String verify_code, final LoginCallback callback) {

        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("username", account);
        if(verify_code!=null && !verify_code.isEmpty()){
            bodyMap.put("verify_code", verify_code);
            bodyMap.put("login_flag", "verifyCode");
        }else{
            bodyMap.put("password", RSAUtils.encrypt(password));
        }
        bodyMap.put("extra", otherPartAuth);

        Map<String, String> agentMap = new HashMap<>();
        agentMap.put("platform", "Android");
        agentMap.put("device_id", deviceId);

        bodyMap.put("agent", agentMap);
        bodyMap.put("status", status.name());

        Map<String, Object> userDeviceInfo = new HashMap<>();
        userDeviceInfo.put("app_version", DeviceInfoUtils.getVersionName(context));
        userDeviceInfo.put("app_version_code", DeviceInfoUtils.getVersionCode(context));
        userDeviceInfo.put("app_language", LangUtils.getCurrentLanguage(context).value().equals(LangUtils.RCLocale.LOCALE_CHINA.value()) ? "zh-CN" : "en-US");

        userDeviceInfo.put("os_version", DeviceInfoUtils.getBuildVersion());
        userDeviceInfo.put("device_name", DeviceInfoUtils.getPhoneBrand());
        userDeviceInfo.put("device_model", DeviceInfoUtils.getPhoneModel());
        userDeviceInfo.put("network", DeviceInfoUtils.getCurrentNetType(context));
        userDeviceInfo.put("timezone", DeviceInfoUtils.getCurrentTimeZone());
        userDeviceInfo.put("operator", DeviceInfoUtils.getProvidersName(context));
        userDeviceInfo.put("imei", DeviceUtils.getDeviceId(context));
        userDeviceInfo.put("package_name", context.getPackageName());
        bodyMap.put("device_info", userDeviceInfo);
        // The endpoint is switched to the security variant when a public key is configured, while
        // the body stays the same.
        String loginUrl = USER_LOGIN;
        if(!TextUtils.isEmpty(FeatureConfigManager.getInstance().getPublicKey())) {
            loginUrl = USER_SECURITY_LOGIN;
        }
        taskDispatcher.getHttpClientHelper().post(loginUrl, bodyMap, new HttpClientHelper.ResultCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                if (callback != null) {
                    callback.onSuccess(loginInfo);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode, LoginInfo loginInfo) {
                if (callback != null) {
                    callback.onFail(errorCode, loginInfo);
                }
            }
        });
    }

    /**
     * 登录
     *
     * @param account       account
     * @param password      password
     * @param verify_code   验证码，不为空时用验证码登录
     * @param otherPartAuth 三方他授权信息
     * @param status        status
     */
    public void login(final String account, final String password, final String verify_code, final String otherPartAuth, LoginStatus.LOGIN_STATUS status) {
        final String deviceId = DeviceUtils.getDeviceId(context);
        reLoginType = null;
        internalLogin(account, password, otherPartAuth, status, deviceId, verify_code, new LoginCallback() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                // The user type from the top level of the answer is copied into the staff record,
                // so the cached and saved copies carry it.
                final StaffInfo staffInfo = loginInfo.getStaffInfo();
                staffInfo.setUserType(loginInfo.getUserType());
                CacheTask.getInstance().cacheCode(staffInfo.getCode());
                CacheTask.getInstance().cacheRefreshTime();
                CacheTask.getInstance().cacheAppKey(FeatureConfigManager.getInstance().getRongIMInfo().getAppKey());
                // The account cached here is the one the caller typed, and it is the value
                // loginWithCache later sends as the username.
                CacheTask.getInstance().cacheLoginInfo(loginInfo.getStaffInfo().getUserId(), account, loginInfo.getToken(), deviceId,loginInfo.getPwdSecurity(),loginInfo.getMobileAccess());
                CacheTask.getInstance().cache3rdAuthInfo(loginInfo.getOtherPartyAuthInfo());

                // The password argument is encrypted and cached even after a verification-code
                // login, in which case whatever was passed as the password is stored.
                CacheTask.getInstance().cacheAuthWord(RSAUtils.encrypt(password));
                loginStatuses = loginInfo.getLoginStatus();
                CacheManager.getInstance().cacheUserId(staffInfo.getUserId());
                CacheManager.getInstance().cacheUserName(staffInfo.getName());
                CacheManager.getInstance().cacheUserPortrait(staffInfo.getPortraitUrl());
                CacheManager.getInstance().cacheToken(loginInfo.getToken());
                CacheManager.getInstance().cacheIsLogin(true);
                CacheManager.getInstance().cachePhone(staffInfo.getMobile());
                CacheManager.getInstance().cacheUserStartMeeting(loginInfo.getStartMeeting());
                CacheManager.getInstance().cacheUserTeamPermissions(loginInfo.getTeamPermissions());
                EventBus.getDefault().post(new cn.rongcloud.rce.lib.model.Event.LoginStatusEvent(loginStatuses));
                CacheTask.getInstance().getPwdSecurity();
                FeatureConfigManager.getInstance().getPasswordSecurityLevel();

                // The dispatcher is told of the login before the staff record is saved to the
                // database, and sync starts last.
                taskDispatcher.loginSuccess(loginInfo.getToken(), staffInfo, true);
                UserTask.getInstance().saveStaffInfoToDb(staffInfo);
                EventBus.getDefault().post(new cn.rongcloud.rce.lib.model.Event.SyncStartEvent());
            }

            @Override
            public void onFail(RceErrorCode errorCode, LoginInfo loginInfo) {
                // login takes no callback, so its outcome leaves only through
                // taskDispatcher.loginSuccess or loginFail.
                taskDispatcher.loginFail(errorCode, loginInfo);
            }

        });
    }

    /**
     * Sends the encrypted password and passes the server's Boolean through unchanged. The security
     * path is chosen by the same public-key check as login.
     */
    public void verifyPwd(final String pwd, final Callback<Boolean> callback){
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("password", RSAUtils.encrypt(pwd));
        String loginUrl = USER_VERIFY_PASSWORD;
        if(!TextUtils.isEmpty(FeatureConfigManager.getInstance().getPublicKey())) {
            loginUrl = USER_SECURITY_VERIFY_PASSWORD;
        }
        taskDispatcher.getHttpClientHelper().post(loginUrl, bodyMap, new HttpClientHelper.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean verified) {
                if (callback != null) {
                    callback.onSuccess(verified);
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
     * 注销
     */
    public void logout(final BooleanResultCallback callback) {
        RceLog.i("WMMZITASK", "登出");
        taskDispatcher.getHttpClientHelper().post(USER_LOGOUT, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                logoutImpl(callback);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                logoutImpl(callback);
            }
        });
    }

    /**
     * Deletes the account on the server and reports true on success. Local caches and dispatcher
     * state are left as they are.
     */
    public void kill(final BooleanResultCallback callback) {
        RceLog.i("WMMZITASK", "注销");
        taskDispatcher.getHttpClientHelper().delete("/staffs/delete", new HttpClientHelper.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if(callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if(callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * The cache is cleared before the dispatcher logs out, and the callback, if any, is then told
     * true on the UI thread.
     */
    public void logoutImpl(BooleanResultCallback callback) {
        CacheTask.getInstance().clearAllCache();
        taskDispatcher.logout();
        if (callback != null) {
            callback.onTrueOnUiThread();
        }
    }


    /**
     * Removes every observer, including ones added by other components.
     */
    public void clearLoginStateObserver() {
        loginStateObservers.clear();
    }

    public void addLoginStateObserver(LoginStateObserver observer) {
        loginStateObservers.add(observer);
    }

    public void removeLoginStateObserver(LoginStateObserver observer) {
        loginStateObservers.remove(observer);
    }

    /**
     * The callback receives the code field of the server's answer.
     */
    public void requestCode(String tel, String codeType, final SimpleResultCallback<String> callback) {
        String url = String.format(USER_REQUEST_CODE, codeType, tel);
        taskDispatcher.getHttpClientHelper().post(url, new HttpClientHelper.Callback<VerifyCodeInfo>() {
            @Override
            public void onSuccess(VerifyCodeInfo gsonVerifyCodeInfo) {
                if (callback != null) {
                    callback.onSuccess(gsonVerifyCodeInfo.getCode());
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
     * The phone and the code travel in the URL path, so no request body is sent. The callback
     * receives the code field of the answer.
     */
    public void verifyCode(String tel, String code, final SimpleResultCallback<String> callback) {
        String url = String.format(USER_VERIFY_CODE, tel, code);
        taskDispatcher.getHttpClientHelper().post(url, new HttpClientHelper.Callback<VerificationCodeInfo>() {
            @Override
            public void onSuccess(VerificationCodeInfo verificationCodeInfo) {
                if (callback != null) {
                    callback.onSuccess(verificationCodeInfo.getCode());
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
     * Posts to the same path as changePassword, with camelCase keys, and always to the plain path,
     * whatever the public key.
     */
    public void resetPassword(String mobile, String pwd, String code, final BooleanResultCallback callback) {
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("verifyCode", code);
        bodyMap.put("newPassword", pwd);
        bodyMap.put("mobile", mobile);
        taskDispatcher.getHttpClientHelper().post(USER_CHANGE_PWD, bodyMap, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo info) {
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
     * Both passwords are encrypted before sending, and the snake_case keys differ from those
     * resetPassword uses.
     */
    public void changePassword(String newPwd, String oldPwd, final BooleanResultCallback callback) {
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("new_password", RSAUtils.encrypt(newPwd));
        bodyMap.put("old_password", RSAUtils.encrypt(oldPwd));
        String changePwdUrl = USER_CHANGE_PWD;
        if(!TextUtils.isEmpty(FeatureConfigManager.getInstance().getPublicKey())) {
            changePwdUrl = USER_SECURITY_CHANGE_PWD;
        }

        taskDispatcher.getHttpClientHelper().post(changePwdUrl, bodyMap, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo info) {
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
     * Same as requestCode with the code type fixed to "register".
     */
    public void registerRequestCode(String tel, final SimpleResultCallback<String> callback) {
        String url = String.format(USER_REQUEST_CODE, "register", tel);
        taskDispatcher.getHttpClientHelper().post(url, new HttpClientHelper.Callback<VerifyCodeInfo>() {
            @Override
            public void onSuccess(VerifyCodeInfo gsonVerifyCodeInfo) {
                if (callback != null) {
                    callback.onSuccess(gsonVerifyCodeInfo.getCode());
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
     * On success, this follows login's caching, but the mobile number is cached as the account, no
     * password, meeting or team permissions are cached, and loginSuccess gets false as its third
     * argument. The callback is called without a null check, so it must not be null.
     */
    public void visitorsAddRequestCode(String name, final String mobile, String verifyCode, final SimpleResultCallback<LoginInfo> callback) {
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("name", name);
        bodyMap.put("mobile", mobile);
        bodyMap.put("verifyCode", verifyCode);
        final String deviceId = DeviceUtils.getDeviceId(context);
        taskDispatcher.getHttpClientHelper().post(VISITOR_ADD, bodyMap, new HttpClientHelper.Callback<LoginInfo>() {

            @Override
            public void onSuccess(LoginInfo loginInfo) {
                final StaffInfo staffInfo = loginInfo.getStaffInfo();
                staffInfo.setUserType(loginInfo.getUserType());
                CacheTask.getInstance().cacheCode(staffInfo.getCode());
                CacheTask.getInstance().cacheRefreshTime();
                CacheTask.getInstance().cacheAppKey(FeatureConfigManager.getInstance().getRongIMInfo().getAppKey());
                CacheTask.getInstance().cacheLoginInfo(loginInfo.getStaffInfo().getUserId(), mobile, loginInfo.getToken(), deviceId,loginInfo.getPwdSecurity(),loginInfo.getMobileAccess());
                CacheTask.getInstance().cache3rdAuthInfo(loginInfo.getOtherPartyAuthInfo());
                // Here the status event is posted before the CacheManager writes, which is the
                // reverse of the order in login.
                loginStatuses = loginInfo.getLoginStatus();
                EventBus.getDefault().post(new cn.rongcloud.rce.lib.model.Event.LoginStatusEvent(loginStatuses));
                CacheManager.getInstance().cacheUserId(staffInfo.getUserId());
                CacheManager.getInstance().cacheUserName(staffInfo.getName());
                CacheManager.getInstance().cacheUserPortrait(staffInfo.getPortraitUrl());
                CacheManager.getInstance().cacheToken(loginInfo.getToken());
                CacheManager.getInstance().cacheIsLogin(true);
                CacheManager.getInstance().cachePhone(staffInfo.getMobile());
                taskDispatcher.loginSuccess(loginInfo.getToken(), staffInfo, false);
                UserTask.getInstance().saveStaffInfoToDb(staffInfo);
                EventBus.getDefault().post(new cn.rongcloud.rce.lib.model.Event.SyncStartEvent());
                callback.onSuccess(loginInfo);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * org_ids is sent unchanged as orgUid. The callback must be non-null and receives the server's
     * answer as a string.
     */
    public void staffsAppCreateStaffRequestCode(String name, String mobile, String org_ids, final SimpleResultCallback<String> callback) {
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("applicantMobile", mobile);
        bodyMap.put("applicantName", name);
        bodyMap.put("orgUid", org_ids);

        taskDispatcher.getHttpClientHelper().post(STAFFS_APPCREATE, bodyMap, new HttpClientHelper.Callback<String>() {
            @Override
            public void onSuccess(String registerInfo) {
                callback.onSuccess(registerInfo);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * The password is encrypted before sending, and the security register path is used when a
     * public key is configured. The callback must be non-null.
     */
    public void visitorRegister(String name, String zip, String tel, String verifyToken, String password, final SimpleResultCallback<RegisterInfo> callback) {
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("name", name);
        bodyMap.put("zip", zip);
        bodyMap.put("tel", tel);
        bodyMap.put("verify_token", verifyToken);
        bodyMap.put("password", RSAUtils.encrypt(password));
        String registerUrl = USER_REGISTER;
        if(!TextUtils.isEmpty(FeatureConfigManager.getInstance().getPublicKey())) {
            registerUrl = USER_SECURITY_REGISTER;
        }

        taskDispatcher.getHttpClientHelper().post(registerUrl, bodyMap, new HttpClientHelper.Callback<RegisterInfo>() {
            @Override
            public void onSuccess(RegisterInfo registerInfo) {
                callback.onSuccess(registerInfo);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * The only GET in this class. The callback must be non-null.
     */
    public void getServerInfo(final SimpleResultCallback<ServerInfo> callback) {
        taskDispatcher.getHttpClientHelper().get(SERVER_INFO, new HttpClientHelper.Callback<ServerInfo>() {
            @Override
            public void onSuccess(ServerInfo serverInfo) {
                callback.onSuccess(serverInfo);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * Returns the live list, or null before any login or presence update, so callers see later
     * merges in the same object.
     */
    public List<LoginInfo.LoginStatusEntity> getLoginStatuses() {
        return loginStatuses;
    }

    /**
     * 监听 AuthTask 登录状态接口
     */
    public interface LoginStateObserver extends ITaskObserver {
        /**
         * 登录成功
         */
        void onLoginSuccess();

        /**
         * 尝试重连成功，此时登录成功；或断网时本地重连成功；
         */
        void onConnectSuccess();

        /**
         * 登录失败，比如账号不存在、被禁用、密码不正确等，
         * 详情见 {@link cn.rongcloud.rce.lib.RceErrorCode} 中的常量；
         */
        void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo);

        /**
         * 该账号需要重新登录，断开融云连接，返回登录界面用密码（或其他方法）重新登录；
         *
         * @param type 需要重新登录的类型
         */
        void onReLogin(ReLoginType type);

        /**
         * 账号变为 inactive （被禁用，或被后登录顶下线）时调用，
         * 需要返回登录界面重新登录；
         */
        void onInactive();
    }


    /**
     * Both outcomes may carry a LoginInfo. On failure it holds whatever the server sent with the
     * error.
     */
    public interface LoginCallback {
        void onSuccess(LoginInfo loginInfo);

        void onFail(RceErrorCode errorCode, LoginInfo loginInfo);
    }

    /**
     * Merges one presence update by title. The first stored entry with an equal title gets the new
     * value and time and the method returns, leaving that entry's type and target id as they were.
     * For example, stored titles [A, B] and a received B update B in place, while a received C is
     * appended, giving three entries. A null list is created holding just the received entry.
     * Stored titles must be non-null, since equals is called on them.
     */
    void updateLoginStatuses(PresenceNotificationMessage data) {
        LoginInfo.LoginStatusEntity received = new LoginInfo.LoginStatusEntity(data.getType(),data.getTargetId(),data.getTitle(),data.getValue(),data.getUpdateDt());
        if(loginStatuses != null) {
            for (LoginInfo.LoginStatusEntity stored : loginStatuses) {
                if (stored.getTitle().equals(received.getTitle())) {
                    stored.setValue(received.getValue());
                    stored.setUpdateDt(received.getUpdateDt());
                    return;
                }
            }
            loginStatuses.add(received);
        }else{
            loginStatuses = new ArrayList<>();
            loginStatuses.add(received);
        }
    }

    /**
     * Loaded on the first call to getInstance, which creates the single instance at that moment.
     */
    private static class SingleTonHolder {
        private static AuthTask sIns = new AuthTask();
    }
}
