/*
 * Before each test, gives consent, runs the app's third-party setup and waits for the config sync.
 * It then registers a login-state observer and itself on the EventBus. Tests read the outcome
 * through loginEvents, configFailure and outLoginEvents, which the observer, the config callback
 * and onOutLogin fill. The helpers log in, wait for the sync's stored versions, restart on the
 * same files, list an organization's direct members, and send a request as a second PC client of
 * the same user.
 */
package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.rongcloud.rce.AppTestBase;
import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.event.Event;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;

/**
 * On AppTestBase's app server stand-in (back to its seed) and manifest Application: gives the app's
 * consent as the splash screen does (RceApp then sets up its libraries and TaskManager with config
 * sync) and records what AuthTask tells its login-state observers and the OutLoginEvents.
 */
public abstract class LibTestBase extends AppTestBase {
    /**
     * Filled by the observer in callback order; tests look for exact entries such as "login",
     * "connect" or "relogin TYPE_NOT_LOGIN".
     */
    protected final List<String> loginEvents = new ArrayList<>();
    /**
     * Stays null unless the config sync failed; TaskManagerTest checks that it is still null.
     */
    protected volatile RceErrorCode configFailure;
    /**
     * JUnit makes a new instance for each test, so this starts at 0; tests compare it with a value
     * read earlier.
     */
    protected volatile int outLoginEvents;
    /**
     * Cleared by waitForConfig, so a sync answered before a restart cannot end the next wait.
     */
    private volatile boolean configSynced;
    private final TaskManager.SyncConfigCallback configListener = new TaskManager.SyncConfigCallback() {
        public void onSuccessSyncConfig() { configSynced = true; }
        public void onFailSyncConfig(RceErrorCode errorCode) { configFailure = errorCode; }
    };

    /**
     * Each callback appends a fixed word, and onReLogin adds the type, so tests can match entries
     * exactly.
     */
    private final AuthTask.LoginStateObserver observer = new AuthTask.LoginStateObserver() {
        public void onLoginSuccess() { loginEvents.add("login"); }
        public void onConnectSuccess() { loginEvents.add("connect"); }
        public void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo) { loginEvents.add("failure"); }
        public void onReLogin(ITask.ReLoginType type) { loginEvents.add("relogin " + type); }
        public void onInactive() { loginEvents.add("inactive"); }
    };

    @Before
    public void startApp() {
        // Must come before initThirdTwo; apply() updates the in-memory preferences at once, so
        // that call already sees the consent.
        app.getSharedPreferences("protocol", Context.MODE_PRIVATE).edit().putString("confirmProtocol", "1").apply();
        app.initThirdTwo();
        waitForConfig();
        // Added again after every restart in restartWithCachedLogin, as here.
        AuthTask.getInstance().addLoginStateObserver(observer);
        // Needed for onOutLogin to be called; endLibRun unregisters it, so the instances of
        // earlier tests stop counting.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onOutLogin(Event.OutLoginEvent event) {
        outLoginEvents++;
    }

    /** Waits for the answer of the config sync that RceApp started with TaskManager. */
    private void waitForConfig() {
        // Reset before the listener is set, so a value left over from an earlier sync cannot end
        // this wait.
        configSynced = false;
        app.setConfigListener(configListener);
        // Also ends on failure, which stays in configFailure for tests to check; configFailure
        // itself is never cleared here.
        waitFor(() -> configSynced || configFailure != null);
    }

    /** AppTestBase.endRun then ends pending requests and leaves the session. */
    @After
    public void endLibRun() {
        // Without this, the bus would keep calling this finished test's onOutLogin.
        EventBus.getDefault().unregister(this);
    }

    /** Logs in with a password as the login screen does and waits for the observers' answer. */
    protected void login(String mobile, String password) {
        AuthTask.getInstance().login(mobile, password, null, null, LoginStatus.LOGIN_STATUS.online);
        // Returns on failure as well, so a wrong password does not fail the test here; callers
        // check the outcome themselves.
        waitFor(() -> loginEvents.contains("login") || loginEvents.contains("failure"));
    }

    /** Waits until the login's sync has stored staff, companies, departments and their members. */
    protected void waitForSync() {
        DbHelper db = TaskManager.getInstance().getDispatcher().getDbHelper();
        // Each version is above 0 only once that part of the sync is stored, so the wait ends when
        // all four parts have arrived, in any order.
        waitFor(() -> VersionHelper.getVersion(db, VersionHelper.ServiceType.STAFF) > 0
                && VersionHelper.getVersion(db, VersionHelper.ServiceType.COMPANY_VERSION) > 0
                && VersionHelper.getVersion(db, VersionHelper.ServiceType.DEPARTMENT) > 0
                && VersionHelper.getVersion(db, VersionHelper.ServiceType.DEPARTMENT_MEMBER) > 0);
    }

    /** A new start of the app on the same files: the Application's setup again, then the splash screen's cached login. */
    protected boolean restartWithCachedLogin() {
        restartProcess();
        waitForConfig();
        // The observer is registered again, as startApp does before each test.
        AuthTask.getInstance().addLoginStateObserver(observer);
        Done done = new Done();
        AuthTask.getInstance().loginWithCache(done);
        // True only when the cached login reports success.
        return done.get();
    }

    /** Names of the organization's direct members as the contacts screen lists them. */
    protected static List<String> directMembers(String id) {
        Answer<List<OrganizationMemberInfo>> answer = new Answer<>();
        OrganizationTask.getInstance().getDirectOrganizationMembers(id, answer);
        List<String> names = new ArrayList<>();
        // The task's order is kept, so callers can compare the names with an exact string.
        for (OrganizationMemberInfo member : answer.get()) {
            names.add(member.getName());
        }
        return names;
    }

    /**
     * A request (JSON body; path from /api or /admin-api on) that another client of that user,
     * signed in on a PC, makes to the app server stand-in.
     */
    protected static void elsewhere(String mobile, String password, String method, String path, String json) throws IOException {
        OkHttpClient http = new OkHttpClient();
        MediaType type = MediaType.get("application/json");
        String session;
        try (Response login = http.newCall(new Request.Builder().url("https://app.example:1443/api/user/login")
                .post(RequestBody.create(type, "{\"username\":\"" + mobile + "\",\"password\":\"" + password
                        + "\",\"agent\":{\"platform\":\"PC\"}}")).build()).execute()) {
            // The session is the cookie's name=value part, cut at the first ';'; it is sent back
            // unchanged on the next request.
            session = login.header("Set-Cookie").split(";")[0];
        }
        // The same JSON body is sent whatever the method, to the given path on the same host as
        // the login.
        try (Response answer = http.newCall(new Request.Builder().url("https://app.example:1443" + path)
                .header("Cookie", session).method(method, RequestBody.create(type, json)).build()).execute()) {
            // The body is read as text, and only its code field is checked.
            assertTrue(answer.body().string().contains("\"code\":10000"));
        }
    }
}
