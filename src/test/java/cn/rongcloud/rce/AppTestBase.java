/*
 * Base for the Robolectric UI tests. It keeps its own stack of ActivityControllers, pausing the
 * covered screen and destroying finished ones so lifecycle callbacks run in order, and exposes the
 * top one as current for every view lookup. Screens are reached by start with an explicit Intent,
 * or by follow, which takes the next intent the app itself started. waitFor and idle drive the
 * main looper while OkHttp and task threads answer, and the Answer and Done callbacks wait through
 * it for direct task calls. Before each test the server is started and reset; after it, endProcess
 * drains requests, tears down screens and logs out.
 */
package cn.rongcloud.rce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import appserver.AppServer;

import cn.rongcloud.common.manager.CacheManager;
import cn.rongcloud.rce.kit.RceApp;
import cn.rongcloud.rce.kit.ui.MainActivity;
import cn.rongcloud.rce.kit.ui.login.FisrtLoginAndReginerActivity;
import cn.rongcloud.rce.kit.ui.login.LoadingDataActivity;
import cn.rongcloud.rce.kit.ui.login.LoginActivity;
import cn.rongcloud.rce.kit.ui.me.SettingActivity;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import io.rong.imlib.RongIMClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * UI tests against the app as the manifest joins it (RceApp, Activities started by Intent) and the app
 * server stand-in, back to its seed before each test. Each test starts like a fresh install: Robolectric
 * gives it new prefs, files and databases; the process-wide singletons are left logged out by {@link #endRun}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The Application under test, set in startServer before any helper runs.
     */
    protected RceApp app;
    /** The Activity on top: the last one started or followed. */
    protected Activity current;
    /**
     * Every controller start built, in order of creation. After back, the last one not yet
     * destroyed becomes current.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /**
     * Activities this class has paused, so none is paused twice and back knows which screen to
     * resume.
     */
    private final Set<Activity> paused = new HashSet<>();

    @Before
    public void startServer() {
        // Start, then reset, so each test begins from the seed whatever an earlier test changed.
        AppServer.start();
        AppServer.reset();
        app = (RceApp) RuntimeEnvironment.getApplication();
    }

    /** Ends the run's screens, pending requests, session and Application subscriptions. */
    @After
    public void endRun() {
        // true: unlike restartProcess, the session is logged out so the next test starts logged
        // out.
        endProcess(true);
    }

    /**
     * A new start of the app process on the same files: screens, requests and subscriptions end, the
     * Application's state starts over and its onCreate work (initThirdTwo) runs again.
     */
    protected void restartProcess() {
        // No logout here, so the stored session stays for the restarted app to find.
        endProcess(false);
        // the IM client's connection lives in the process (IMTask sets it single-process): a new start
        // is not connected until a login connects it
        RongIMClient.getInstance().disconnect();
        try {
            // configSynced and configError are private to RceApp and are set back by reflection:
            // the boolean one to false, the other to null, before initThirdTwo runs again.
            for (String field : new String[]{"configSynced", "configError"}) {
                Field f = RceApp.class.getDeclaredField(field);
                f.setAccessible(true);
                f.set(app, f.getType() == boolean.class ? (Object) false : null);
            }
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test here instead of being skipped.
            throw new AssertionError(e);
        }
        app.initThirdTwo();
    }

    /**
     * Order matters: requests are drained and cancelled first, then screens get pause, stop and
     * destroy, with pause skipped for those already paused. The login observer, session, database
     * and EventBus subscription go last. When TaskManager.getInstance() is null, the request and
     * session steps are skipped.
     */
    private void endProcess(boolean logout) {
        TaskManager tasks = TaskManager.getInstance();
        if (tasks != null) {
            // answers still on their way land while the screens live
            awaitNoRequests();
            tasks.getDispatcher().getHttpClientHelper().cancelAllRequest();
        }
        for (ActivityController<? extends Activity> c : started) {
            if (!c.get().isDestroyed()) {
                if (!paused.contains(c.get())) {
                    c.pause();
                }
                c.stop().destroy();
            }
        }
        started.clear();
        paused.clear();
        current = null;
        if (tasks != null) {
            if (AuthTask.getInstance() != null) {
                AuthTask.getInstance().clearLoginStateObserver();
                if (logout) {
                    AuthTask.getInstance().logoutImpl(null);
                }
            }
            if (tasks.getDispatcher().getDbHelper() != null) {
                tasks.getDispatcher().getDbHelper().close();
            }
        }
        if (EventBus.getDefault().isRegistered(app)) {
            EventBus.getDefault().unregister(app);
        }
        // These statics outlive the test and are set back by hand.
        MainActivity.isCreate = false;
        CacheManager.getInstance().settingH5List = null;
    }

    /** Waits (5 s at most) until no app-server request has run for a while: the sync's requests come in chains. */
    private static void awaitNoRequests() {
        try {
            // The OkHttpClient is private to HttpClientHelper, so it is read by reflection to
            // count running and queued calls on its Dispatcher.
            Field f = HttpClientHelper.class.getDeclaredField("okHttpClient");
            f.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) f.get(TaskManager.getInstance().getDispatcher().getHttpClientHelper())).dispatcher();
            long end = System.currentTimeMillis() + 5_000;
            // quiet counts rounds in a row with no call, and any call sets it back to 0. It takes
            // 10 quiet rounds of about 20 ms each (roughly 200 ms), or the 5 s deadline, which
            // ends the wait without failing.
            for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
                quiet = calls.runningCallsCount() + calls.queuedCallsCount() == 0 ? quiet + 1 : 0;
                // Idling lets the main-looper callbacks of finished calls run, and these may send
                // the next request of a chain.
                idle();
                Thread.sleep(20);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the last toast shown (also of toasts with their own view). */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull("no toast", toast);
        // A toast with its own view keeps its text in toast_content; otherwise the shadow's
        // recorded text is used.
        if (toast.getView() != null) {
            TextView text = toast.getView().findViewById(cn.rongcloud.rce.kit.R.id.toast_content);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the manifest's launcher Activity as the home screen does. */
    protected Activity launch() {
        // The assertion fails when the manifest has no launcher entry.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", intent);
        return start(intent);
    }

    /**
     * Creates, starts and resumes the Activity the intent names; it becomes {@link #current}. The one it
     * covers is paused (destroyed if finishing); it stays drawn, so its views can still be found.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) {
        try {
            // The class comes from the intent's component, so the intent must be explicit;
            // resolved() gives an implicit one its component.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            for (ActivityController<? extends Activity> c : started) {
                // Only current is paused. paused.add both records it and keeps a repeated start
                // over the same screen from pausing it again.
                if (c.get() == current && !c.get().isDestroyed() && paused.add(c.get())) {
                    c.pause();
                }
            }
            // After the pause, so a screen that finished itself is destroyed without a second
            // pause.
            endFinished();
            // setup takes the new Activity through create, start, postCreate, resume and visible.
            ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
            started.add(c);
            current = c.get();
            // Runs what the new screen posted while being created and resumed, before the caller
            // looks at it.
            idle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** {@link #current} finishes (back key) or has finished and goes; the screen below comes back (resumed). */
    protected Activity back() {
        current.finish();
        endFinished();
        current = null;
        // The new current is the most recently created screen still alive, or null if none is.
        for (ActivityController<? extends Activity> c : started) {
            if (!c.get().isDestroyed()) {
                current = c.get();
            }
        }
        // Only a screen this class paused is resumed. remove keeps it from being resumed twice.
        if (current != null && paused.remove(current)) {
            for (ActivityController<? extends Activity> c : started) {
                if (c.get() == current) {
                    c.resume();
                }
            }
        }
        idle();
        return current;
    }

    /**
     * Waits for the next Activity the app starts (from any screen or the Application), checks that it
     * is the expected one and starts it as {@link #start} does.
     */
    protected <T extends Activity> T follow(Class<T> expected) {
        Intent next = nextStarted();
        // Compares class names, so a different screen started first fails here instead of being
        // skipped.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(next);
    }

    /** The next Activity intent the app starts (waits for it). */
    protected Intent nextStarted() {
        // A one-element array lets the lambda keep what it popped. getNextStartedActivity removes
        // the intent from the shadow's queue, so each one is seen once.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Destroys screens that are finishing but still alive. One already paused by start is only
     * dropped from the set, and the others are paused first, so each gets one pause.
     */
    private void endFinished() {
        for (ActivityController<? extends Activity> c : started) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                if (!paused.remove(c.get())) {
                    c.pause();
                }
                c.stop().destroy();
            }
        }
    }

    /** From the launcher on a first start: consent, then the login screen. */
    protected LoginActivity toLogin() {
        launch();
        acceptConsent();
        return follow(LoginActivity.class);
    }

    /** Clicks "agree" on the first-start consent prompt. */
    protected void acceptConsent() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The prompt must be a showing AlertDialog; its positive button is then clicked directly.
        assertTrue("no consent prompt", dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** On the login screen: switches to password mode, types account and password, ticks the agreement box. */
    protected void typePasswordLogin(String mobile, String password) {
        // The mode switch comes first; the account and password fields are typed into after it.
        click(cn.rongcloud.rce.kit.R.id.tv_register_newuser);
        type(cn.rongcloud.rce.kit.R.id.loginAccount, mobile);
        type(cn.rongcloud.rce.kit.R.id.loginPwd, password);
        click(cn.rongcloud.rce.kit.R.id.iv_check);
    }

    /** From the launcher to MainActivity: consent, password login by typing and clicking, first sync. */
    protected MainActivity loginAs(String mobile, String password) {
        toLogin();
        typePasswordLogin(mobile, password);
        click(cn.rongcloud.rce.kit.R.id.loginButton);
        return reachMain();
    }

    /** Back to the main screen, log out in the settings and log in as another user by typing. */
    protected void switchUser(String mobile, String password) {
        // back() runs until MainActivity is on top, so it must be on the stack; the me tab and
        // settings are reached from there.
        while (!(current instanceof MainActivity)) {
            back();
        }
        click(cn.rongcloud.rce.kit.R.id.rce_tab_me);
        click(cn.rongcloud.rce.kit.R.id.liv_me_setting);
        follow(SettingActivity.class);
        click(cn.rongcloud.rce.kit.R.id.btn_setting_logout);
        // The logout prompt is a custom dialog; its positive widget is found in the latest dialog
        // and clicked.
        ShadowDialog.getLatestDialog().findViewById(cn.rongcloud.rce.kit.R.id.widget_prompt_positive).performClick();
        follow(LoginActivity.class);
        typePasswordLogin(mobile, password);
        click(cn.rongcloud.rce.kit.R.id.loginButton);
        reachMain();
    }

    /** From the launcher, an SMS-code login of a number the server doesn't know: on to the sign-up screen. */
    protected void toSignUp(String mobile) {
        toLogin();
        type(cn.rongcloud.rce.kit.R.id.loginAccount, mobile);
        click(cn.rongcloud.rce.kit.R.id.verifyCodeTextView);
        // The code the server recorded for the number is read only after the request has reached
        // it.
        waitFor(() -> AppServer.lastCode(mobile) != null);
        type(cn.rongcloud.rce.kit.R.id.loginCode, AppServer.lastCode(mobile));
        click(cn.rongcloud.rce.kit.R.id.iv_check);
        click(cn.rongcloud.rce.kit.R.id.loginButton);
        follow(FisrtLoginAndReginerActivity.class);
    }

    /** Follows the app to MainActivity, through the first-sync screen if it comes. */
    protected MainActivity reachMain() {
        Intent next = nextStarted();
        // A first sync passes through LoadingDataActivity, which then starts MainActivity.
        // Otherwise MainActivity must be the very next screen.
        if (next.getComponent().getClassName().equals(LoadingDataActivity.class.getName())) {
            start(next);
            return follow(MainActivity.class);
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return start(next);
    }

    /**
     * Searches current only, and fails with the id's resource name when the view is absent.
     */
    protected <V extends View> V view(int id) {
        V v = current.findViewById(id);
        assertNotNull("no view " + current.getResources().getResourceEntryName(id) + " in " + current, v);
        return v;
    }

    /** Clicks a view of {@link #current} that the user can see and tap. */
    protected void click(int id) {
        View v = view(id);
        // Requires the view to be shown, enabled and clickable, so tapping a disabled button fails
        // the test instead of doing nothing.
        assertTrue(v.getResources().getResourceEntryName(id) + " not clickable", v.isShown() && v.isEnabled() && v.isClickable());
        v.performClick();
        idle();
    }

    /** Types into a field of {@link #current} (an EditText or a widget holding one). */
    protected void type(int id, String text) {
        EditText field = editText(view(id));
        assertNotNull("no text field " + id, field);
        // Focus first, so focus listeners see the field before its text changes.
        field.requestFocus();
        field.setText(text);
        idle();
    }

    /**
     * Depth first; the first EditText found wins, and the result is null when the view holds none.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** The first view of {@link #current} (depth first) that passes the test, or null. */
    protected View find(Predicate<View> test) {
        return find(current.getWindow().getDecorView(), test);
    }

    /**
     * Pre-order: a parent that passes is returned before any of its children is tested.
     */
    private static View find(View v, Predicate<View> test) {
        if (test.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), test);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** The shown text view of {@link #current} whose text is exactly text, or null. */
    protected TextView withText(String text) {
        // Hidden views are skipped; contentEquals compares the text's characters whatever
        // CharSequence type holds them.
        return (TextView) find(v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    /** The row (list item) holding a view: what a tap on that line of a list hits. */
    protected static View row(View v) {
        // Climbs parents until the next one up is a RecyclerView, so the view must sit inside one.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The texts of the views with that id in the list's rows, as laid out on a large screen ("" where a row has none). */
    protected static List<String> texts(RecyclerView list, int id) {
        // Measures and lays out at exactly 1080 by 4000 px, so rows are bound as children even if
        // the list was never drawn. Only laid-out children are read, so items past 4000 px are
        // left out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(id);
            titles.add(title == null ? "" : title.getText().toString());
        }
        return titles;
    }

    /** The intent with the component its action resolves to in the manifest. */
    protected Intent resolved(Intent intent) {
        assertNotNull("no activity for " + intent, intent.resolveActivity(app.getPackageManager()));
        // Fails when no Activity in the manifest matches the intent; otherwise the intent gets
        // that component, as start needs.
        return intent.setComponent(intent.resolveActivity(app.getPackageManager()));
    }

    /** Runs what the main looper has due now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (OkHttp and task threads run meanwhile); the
     * looper's clock moves 50 ms a round, so delayed posts come due. 10 s of real time at most.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            // The condition is checked before each round, so one already true returns at once.
            // Each round moves the looper clock 50 ms and sleeps 10 ms of real time for background
            // threads. An exception from the condition comes out as an AssertionError.
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the answer of a task call. */
    public static class Answer<T> extends SimpleResultCallback<T> {
        /**
         * Set on both outcomes, so get returns null after a failure as well as for a null result.
         */
        public volatile boolean done;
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
    public static class Done extends BooleanResultCallback {
        /**
         * Stays null until an answer arrives. get waits for a non-null value, then unboxes it.
         */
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
