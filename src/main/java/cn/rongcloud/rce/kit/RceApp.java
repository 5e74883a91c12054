/*
 * Sets up the application only after the user has consented, and passes the outcome of the config
 * sync to whoever waits for it. initThirdTwo returns early until the "confirmProtocol" preference
 * exists. After that it points the tasks and cache at the app server, starts TaskManager with this
 * object as the sync callback, extends the chat kit and subscribes to EventBus. The sync result is
 * cached in configSynced and configError, so a listener attached late through setConfigListener
 * still hears it. A ReceiveInactiveEvent sends the user back to login.
 */
package cn.rongcloud.rce.kit;

import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwner;

import cn.rongcloud.MeetingLibApp;
import cn.rongcloud.ad.AdStandIn;
import cn.rongcloud.common.BuildConfig;
import cn.rongcloud.common.manager.CacheManager;
import cn.rongcloud.rce.kit.service.AppLifecycleObserver;
import cn.rongcloud.rce.kit.ui.forward.RceForwardClickActions;
import cn.rongcloud.rce.kit.ui.login.LoginActivity;
import cn.rongcloud.rce.kit.ui.plugin.RceAudioPlugin;
import cn.rongcloud.rce.kit.ui.plugin.RceVideoPlugin;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.event.Event;
import cn.rongcloud.rce.lib.utils.PortraitUtils;

import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversation.extension.DefaultExtensionConfig;
import io.rong.imkit.conversation.extension.RongExtensionManager;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Application. Once the user has consented (see MeetingLibApp), it sets up the tasks against the
 * app server and syncs the feature config; the launcher waits for that sync through
 * setConfigListener.
 */
public class RceApp extends MeetingLibApp implements TaskManager.SyncConfigCallback {
    /**
     * Set once the sync succeeds and never reset here, so later listeners are told of success at
     * once.
     */
    private boolean configSynced;
    /**
     * Last failure code, kept for listeners that attach afterwards; setConfigListener checks
     * configSynced first, so a later success wins over it.
     */
    private RceErrorCode configError;
    /**
     * Holds at most one listener; setting another replaces it, and null detaches it.
     */
    private TaskManager.SyncConfigCallback configListener;

    @Override
    public void initThirdTwo() {
        super.initThirdTwo();
        // Without consent nothing below runs; SplashActivity stores the consent and then calls
        // this method again.
        if (getSharedPreferences("protocol", MODE_PRIVATE).getString("confirmProtocol", null) == null) {
            return;
        }
        EABConfig config = new EABConfig.Builder().setAppServer(BuildConfig.Def_App_Server).build();
        CacheManager.getInstance().setServer(BuildConfig.Def_App_Server);
        // This object is the sync callback, so the outcome arrives in onSuccessSyncConfig or
        // onFailSyncConfig below.
        TaskManager.init(this, config, null, true, this);
        RongExtensionManager.getInstance().setExtensionConfig(new DefaultExtensionConfig() {
            @Override
            public List<IPluginModule> getPluginModules(Conversation.ConversationType type, String targetId) {
                // The kit's default plugins come first, and the audio and video plugins are
                // appended for every conversation type and target.
                List<IPluginModule> plugins = super.getPluginModules(type, targetId);
                plugins.add(new RceAudioPlugin());
                plugins.add(new RceVideoPlugin());
                return plugins;
            }
        });
        RongConfigCenter.conversationConfig().addMoreClickAction(0, new RceForwardClickActions());
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
        // Registration is what lets onEventMainThread receive events on the main thread.
        EventBus.getDefault().register(this);
    }

    /**
     * Hands the outcome of the config sync to the listener: at once if it is known, otherwise when it
     * comes. A failed sync can be retried with TaskManager.syncConfigIfNeed(this app).
     */
    public void setConfigListener(TaskManager.SyncConfigCallback listener) {
        configListener = listener;
        if (listener == null) {
            return;
        }
        if (configSynced) {
            listener.onSuccessSyncConfig();
        } else if (configError != null) {
            listener.onFailSyncConfig(configError);
        }
    }

    @Override
    public void onSuccessSyncConfig() {
        configSynced = true;
        // Portraits are set up only after the config has arrived, and before the listener is told.
        PortraitUtils.init(this);
        if (configListener != null) {
            configListener.onSuccessSyncConfig();
        }
    }

    @Override
    public void onFailSyncConfig(RceErrorCode errorCode) {
        configError = errorCode;
        if (configListener != null) {
            configListener.onFailSyncConfig(errorCode);
        }
    }

    public void adAction() {
        AdStandIn.show(this);
    }

    /**
     * The session has ended: the login screen replaces every screen, told why by the extra.
     */
    public void backToLogin(String reason) {
        Intent intent = new Intent(this, LoginActivity.class);
        // The reason is the extra's key, with the value true; e.g. backToLogin(Const.RE_LOGIN)
        // sets a boolean extra named by Const.RE_LOGIN.
        intent.putExtra(reason, true);
        // NEW_TASK is required to start an activity from the application context, and CLEAR_TASK
        // drops every screen of the task, so Back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event.ReceiveInactiveEvent event) {
        // Delivered by EventBus on the main thread; the login screen is told that another client
        // logged in.
        backToLogin(Const.OTHER_CLIENT_LOGIN);
    }
}
