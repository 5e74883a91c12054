package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import appserver.AppServer;

import cn.rongcloud.MeetingLibApp;
import cn.rongcloud.common.BuildConfig;
import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.db.DbHelperCallback;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.event.Event;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app server stand-in (back to its seed), gives the app's consent as the splash screen
 * does (the Application then sets up its libraries), starts TaskManager with config sync against
 * the app server and records what AuthTask tells its login-state observers and the OutLoginEvents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeetingLibApp.class)
public abstract class LibTestBase {
    private MeetingLibApp app;
    protected final List<String> loginEvents = new ArrayList<>();
    protected RceErrorCode loginFailure;
    protected LoginInfo loginFailureInfo;
    protected volatile RceErrorCode configFailure;
    protected volatile int outLoginEvents;
    private volatile boolean configSynced;

    private final AuthTask.LoginStateObserver observer = new AuthTask.LoginStateObserver() {
        public void onLoginSuccess() { loginEvents.add("login"); }
        public void onConnectSuccess() { loginEvents.add("connect"); }
        public void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo) {
            loginEvents.add("failure");
            loginFailure = errorCode;
            loginFailureInfo = loginInfo;
        }
        public void onReLogin(ITask.ReLoginType type) { loginEvents.add("relogin " + type); }
        public void onInactive() { loginEvents.add("inactive"); }
    };

    @Before
    public void startApp() {
        AppServer.start();
        AppServer.reset();
        app = (MeetingLibApp) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("protocol", Context.MODE_PRIVATE).edit().putString("confirmProtocol", "1").apply();
        app.initThirdTwo();
        if (TaskManager.getInstance() != null) {
            closeDb(TaskManager.getInstance().getDispatcher());
        }
        startTasks();
        AuthTask.getInstance().addLoginStateObserver(observer);
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onOutLogin(Event.OutLoginEvent event) {
        outLoginEvents++;
    }

    /** TaskManager.init with config sync, as at the app's start; waits for the sync's answer. */
    protected void startTasks() {
        configSynced = false;
        EABConfig config = new EABConfig.Builder().setAppServer(BuildConfig.Def_App_Server).build();
        TaskManager.init(app, config, new DbHelperCallback() {}, true, new TaskManager.SyncConfigCallback() {
            public void onSuccessSyncConfig() { configSynced = true; }
            public void onFailSyncConfig(RceErrorCode errorCode) { configFailure = errorCode; }
        });
        waitFor(() -> configSynced || configFailure != null);
    }

    /** Pending requests end and the session is left, so that nothing of this test reaches the next. */
    @After
    public void endRun() {
        AuthTask.getInstance().removeLoginStateObserver(observer);
        EventBus.getDefault().unregister(this);
        TaskManager.getInstance().getDispatcher().getHttpClientHelper().cancelAllRequest();
        TaskManager.getInstance().getDispatcher().logout();
    }

    /** Logs in with a password as the login screen does and waits for the observers' answer. */
    protected void login(String mobile, String password) {
        AuthTask.getInstance().login(mobile, password, null, null, LoginStatus.LOGIN_STATUS.online);
        waitFor(() -> loginEvents.contains("login") || loginEvents.contains("failure"));
    }

    /** Waits until the login's sync has stored staff, companies, departments and their members. */
    protected void waitForSync() {
        DbHelper db = TaskManager.getInstance().getDispatcher().getDbHelper();
        waitFor(() -> VersionHelper.getVersion(db, VersionHelper.ServiceType.STAFF) > 0
                && VersionHelper.getVersion(db, VersionHelper.ServiceType.COMPANY_VERSION) > 0
                && VersionHelper.getVersion(db, VersionHelper.ServiceType.DEPARTMENT) > 0
                && VersionHelper.getVersion(db, VersionHelper.ServiceType.DEPARTMENT_MEMBER) > 0);
    }

    /** A new start of the app on the same files: TaskManager again, then the splash screen's cached login. */
    protected boolean restartWithCachedLogin() {
        TaskDispatcher before = TaskManager.getInstance().getDispatcher();
        before.getHttpClientHelper().cancelAllRequest();
        startTasks();
        Done done = new Done();
        AuthTask.getInstance().loginWithCache(done);
        boolean ok = done.get();
        closeDb(before);
        return ok;
    }

    /** Closes the database a finished run left open (once nothing of that run uses it any more). */
    private static void closeDb(TaskDispatcher dispatcher) {
        if (dispatcher.getDbHelper() != null) {
            dispatcher.getDbHelper().close();
        }
    }

    /** Names of the organization's direct members as the contacts screen lists them. */
    protected static List<String> directMembers(String id) {
        Answer<List<OrganizationMemberInfo>> answer = new Answer<>();
        OrganizationTask.getInstance().getDirectOrganizationMembers(id, answer);
        List<String> names = new ArrayList<>();
        for (OrganizationMemberInfo member : answer.get()) {
            names.add(member.getName());
        }
        return names;
    }

    /** Runs the main looper until the condition holds (OkHttp and the task threads run meanwhile). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the answer of a task call. */
    protected static class Answer<T> extends SimpleResultCallback<T> {
        volatile boolean done;
        private volatile T value;

        public void onSuccessOnUiThread(T result) {
            value = result;
            done = true;
        }

        public void onFailOnUiThread(RceErrorCode errorCode) {
            done = true;
        }

        public T get() {
            waitFor(() -> done);
            return value;
        }
    }

    /** Waits for the answer of a task call that reports true or false. */
    protected static class Done extends BooleanResultCallback {
        private volatile Boolean ok;

        public void onTrueOnUiThread() {
            ok = true;
        }

        public void onFalseOnUiThread(RceErrorCode errorCode) {
            ok = false;
        }

        public boolean get() {
            waitFor(() -> ok != null);
            return ok;
        }
    }
}
