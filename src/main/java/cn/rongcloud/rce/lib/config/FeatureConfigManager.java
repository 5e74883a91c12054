/*
 * A process-wide singleton: init must run before getInstance, which otherwise returns null, and
 * each init replaces the previous instance together with its cached configuration.
 * syncConfigFromServer asks HttpClientHelper for the configuration, swaps the cached ConfigInfo on
 * success and pushes it to TaskDispatcher before notifying the caller. All getters read that
 * cached object, so they return defaults until the first successful sync. A failed sync leaves the
 * cache untouched and only forwards the error code.
 */
package cn.rongcloud.rce.lib.config;

import android.content.Context;

import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.TaskDispatcher;
import cn.rongcloud.rce.lib.config.model.Password;
import cn.rongcloud.rce.lib.config.model.RongIMInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

/**
 * Holds the feature configuration of the app server. Until a sync succeeds every switch is off
 * and every value empty.
 */
public class FeatureConfigManager {

    private static final String CONFIGURATION_ALL = "/configuration/all";

    private static FeatureConfigManager sInstance;

    private final HttpClientHelper httpClientHelper;
    private final TaskDispatcher dispatcher;
    /**
     * Starts as an empty ConfigInfo so the getters never meet null before a sync; this class only
     * ever replaces it as a whole.
     */
    private ConfigInfo configInfo = new ConfigInfo();

    public enum ConfigType {
        CONFIG_LOCK_ACCOUNT,
        CONFIG_WATER_MARK_ENABLE,
        CONFIG_SMS_ENABLE,
        CONFIG_REGISTRATION,
        CONFIG_ORG_STRUCTURE,
    }

    private FeatureConfigManager(HttpClientHelper httpClientHelper, TaskDispatcher dispatcher) {
        this.httpClientHelper = httpClientHelper;
        this.dispatcher = dispatcher;
    }

    /**
     * context is not used; the dispatcher given here is the one every later sync refreshes.
     */
    public static void init(Context context, HttpClientHelper httpClientHelper, TaskDispatcher dispatcher) {
        sInstance = new FeatureConfigManager(httpClientHelper, dispatcher);
    }

    public static FeatureConfigManager getInstance() {
        return sInstance;
    }

    /**
     * Fetches the configuration, keeps it and hands it to every task before the callback runs.
     */
    public void syncConfigFromServer(final Callback<ConfigInfo> callback) {
        httpClientHelper.get(CONFIGURATION_ALL, new HttpClientHelper.Callback<ConfigInfo>() {
            @Override
            public void onSuccess(ConfigInfo result) {
                // A null body keeps the previous configuration, yet the dispatcher and the caller
                // are still told of success with that older value.
                if (result != null) {
                    configInfo = result;
                }
                // Runs before the caller's callback, so tasks already hold the new switches when
                // the caller reacts.
                dispatcher.refreshFeatureConfig(configInfo);
                if (callback != null) {
                    callback.onSuccess(configInfo);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                // The callback is optional on both paths, so a sync may run just to refresh the
                // cache and the dispatcher.
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Maps each ConfigType to one flag of the cached Features; for example, CONFIG_SMS_ENABLE
     * returns features.smsEnable, which is false until a sync sets it.
     */
    public boolean getFeature(ConfigType type) {
        ConfigInfo.Features features = configInfo.getFeatures();
        switch (type) {
            case CONFIG_LOCK_ACCOUNT:
                return features.lockAccount;
            case CONFIG_WATER_MARK_ENABLE:
                return features.waterMarkEnable;
            case CONFIG_SMS_ENABLE:
                return features.smsEnable;
            case CONFIG_REGISTRATION:
                return features.registration;
            case CONFIG_ORG_STRUCTURE:
                return features.orgStructure;
            default:
                // Unreachable for the five current constants.
                return false;
        }
    }

    public RongIMInfo getRongIMInfo() {
        return configInfo.getRongIM();
    }

    public ConfigInfo.MediaServerInfo getMediaServerInfo() {
        return configInfo.getMediaServer();
    }

    public Password getPassword() {
        return configInfo.getPassword();
    }

    /**
     * Shortcut for getPassword().getSecurityLevel(); it is 0 before any sync.
     */
    public int getPasswordSecurityLevel() {
        return configInfo.getPassword().getSecurityLevel();
    }

    /**
     * Null until a sync supplies it, unlike the object getters above, which return empty defaults.
     */
    public String getPublicKey() {
        return configInfo.getPublicKey();
    }

    public String getFileTransferRobotId() {
        return configInfo.getFileTransferRobotId();
    }

    public String getApprovalRobotId() {
        return configInfo.getApprovalRobotId();
    }

    public ConfigInfo.ConversationSetting getConversationSetting() {
        return configInfo.getConversationSetting();
    }
}
