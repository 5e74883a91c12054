/*
 * Builds the process-wide TaskManager. It creates a background HandlerThread, a main-looper
 * handler, a single-thread executor, an HTTP client with an interceptor and a TaskDispatcher, and
 * passes them to the conference, feature config and default portrait helpers. Tasks are registered
 * with the dispatcher only in initTasks, which runs on the UI thread after feature config has
 * synced successfully from the server. Customized tasks must be registered before init and are
 * added after the built-in ones. getInstance returns null until init has run.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import cn.rongcloud.rce.lib.conference.ConferenceCallClient;
import cn.rongcloud.rce.lib.config.ConfigInfo;
import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.db.DbHelperCallback;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {

    private static final String TAG = "TaskManager";

    /**
     * Replaced by every init call; static helpers and syncConfigIfNeed read whichever instance is
     * newest.
     */
    private static TaskManager sIns;
    private TaskDispatcher dispatcher;
    private Handler uiHandler;
    private Handler bgHandler;
    private EABConfig eabConfig;
    private ExecutorService executorService;

    public static TaskManager getInstance() {
        return sIns;
    }

    private TaskManager() {}

    private TaskManager(Context context, EABConfig config, DbHelperCallback dbHelperCallback) {
        // The thread is started before getLooper is called so that its looper exists; work posted
        // to bgHandler runs there, and the dispatcher receives it as its work handler.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();

        this.eabConfig = config;
        bgHandler = new Handler(handlerThread.getLooper());
        uiHandler = new Handler(context.getMainLooper());
        executorService = Executors.newSingleThreadExecutor();
        // The interceptor is built first and handed the dispatcher afterwards, because the HTTP
        // client needs the interceptor and the dispatcher needs the client.
        RceInterceptor rceInterceptor = new RceInterceptor();
        HttpClientHelper httpClientHelper = new HttpClientHelper(context, config.getAppServer(), rceInterceptor);
        dispatcher = new TaskDispatcher(context, httpClientHelper, bgHandler, uiHandler, dbHelperCallback);
        rceInterceptor.setDispatcher(dispatcher);
        ConferenceCallClient.init(httpClientHelper);
        FeatureConfigManager.init(context, httpClientHelper, dispatcher);

        DefaultPortraitGenerate.init(context);
    }

    public interface SyncConfigCallback {
        void onSuccessSyncConfig();
        void onFailSyncConfig(RceErrorCode errorCode);
    }

    /**
     * 初始化相关配置
     */
    public static void init(Context context, EABConfig config, DbHelperCallback dbHelperCallback) {
        // This overload never syncs config, so initTasks does not run and the dispatcher starts
        // with no tasks.
        init(context, config, dbHelperCallback, false, null);
    }

    /**
     * @param enableSyncConfig true: 启动时支持从服务端同步业务开关等配置 , false 不支持
     * @param callback 同步配置的回调
     */
    public static void init(Context context, EABConfig config, DbHelperCallback dbCallback, final boolean enableSyncConfig, final SyncConfigCallback callback) {
        sIns = new TaskManager(context, config, dbCallback);
        // When syncing is enabled, callback must be non-null, since the wrapper calls it without
        // checking; when syncing is disabled, callback is not used.
        if (enableSyncConfig){
            sIns.syncConfigIfNeed(new SyncConfigCallback() {
                @Override
                public void onFailSyncConfig(final RceErrorCode errorCode) {
                    callback.onFailSyncConfig(errorCode);
                }

                @Override
                public void onSuccessSyncConfig() {
                    callback.onSuccessSyncConfig();
                }
            });
        }
    }

    /**
     * Passes a null DbHelperCallback, which reaches every DbHelper the dispatcher creates.
     */
    public static void init(Context context, EABConfig config) {
        init(context, config, null);
    }
    /**
     * 从服务端同步配置，成功后初始化各任务
     */
    public void syncConfigIfNeed(final SyncConfigCallback callback) {
        // Relies on FeatureConfigManager.init, which the constructor has already run.
        FeatureConfigManager.getInstance().syncConfigFromServer(new Callback<ConfigInfo>() {
            @Override
            public void onSuccess(ConfigInfo result) {
                // With a null callback, success also skips initTasks, so tasks are set up only
                // when a callback is supplied.
                if (callback != null) {
                    // Posting to the main looper makes initTasks, every task's onInit and the
                    // caller's callback run on the UI thread.
                    sIns.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initTasks();
                            callback.onSuccessSyncConfig();
                        }
                    });
                }
            }

            @Override
            public void onFail(final RceErrorCode errorCode) {
                RceLog.e(TAG, "syncConfigFromServer error:" + errorCode);
                if (callback != null) {
                    sIns.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailSyncConfig(errorCode);
                        }
                    });
                }
            }
        });
    }

    private void initTasks() {
        Log.d("❤️","initTasks");
        // onInit runs in this order. ThemeTask's onInit reads the media server info from
        // FeatureConfigManager, which has been synced by the time this method runs.
        dispatcher.init(IMTask.getInstance());
        dispatcher.init(AuthTask.getInstance());
        dispatcher.init(UserTask.getInstance());
        dispatcher.init(GroupTask.getInstance());
        dispatcher.init(OrganizationTask.getInstance());
        dispatcher.init(CompanyTask.getInstance());
        dispatcher.init(CacheTask.getInstance());
        dispatcher.init(ThemeTask.getInstance());
        dispatcher.init(ConversationTask.getInstance());
        dispatcher.init(PresenceTask.getInstance());
        dispatcher.init(FriendTask.getInstance());
        dispatcher.init(QRCodeTask.getInstance());
        dispatcher.init(PinTask.getInstance());
        dispatcher.init(CallLogTask.getInstance());
        dispatcher.init(SettingTask.getInstance());
        dispatcher.init(DevicesManagerTask.getInstance());
        dispatcher.init(PublicServiceTask.getInstance());
        dispatcher.init(FavoritesTask.getInstance());
        dispatcher.init(AddTeamTask.getInstance());

        List<ITask> customizedTaskList = getCustomizedTaskList();
        if (customizedTaskList.size() > 0) {
            // Customized tasks run onInit after all the built-in tasks, in the order they were
            // registered.
            for (ITask dynamicTask : customizedTaskList) {
                dispatcher.init(dynamicTask);
            }
        }
    }

    public EABConfig getEabConfig() {
        return eabConfig;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public Handler getBgHandler() {
        return bgHandler;
    }

    public TaskDispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * Static, so registration happens before any instance exists; the list is never cleared.
     */
    private static List<ITask> customizedTaskList = new ArrayList<>();

    /**
     * 注册动态任务，需在 TaskManager.init() 之前调用
     */
    public static void registerTask(ITask dynamicTask) {
        // Once init has run, tasks added here could no longer reach initTasks, so registration is
        // refused by throwing.
        if (sIns != null) {
            throw new ExceptionInInitializerError("registerTask should be called before TaskManager.init()");
        }
        customizedTaskList.add(dynamicTask);
    }

    /**
     * Returns the live list itself, so changes made by callers affect what initTasks registers.
     */
    public static List<ITask> getCustomizedTaskList() {
        return customizedTaskList;
    }

    /**
     * 获取后台工作 Handler
     */
    public Handler getBackgroundHandler() {
        // Returns the same handler as getBgHandler.
        return bgHandler;
    }

    /**
     * 获取异步执行的 Executor
     */
    public ExecutorService getAsyncExecutor() {
        return executorService;
    }


}
