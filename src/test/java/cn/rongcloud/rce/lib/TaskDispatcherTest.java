/*
 * Checks how the dispatcher reacts when the app server answers without a session. While logged in,
 * the first such answer must raise one re-login of type TYPE_NOT_LOGIN, however many such answers
 * follow. After logout these answers must raise no re-login. callWithoutSession repeats a staff
 * request until an OutLoginEvent is counted, so each call stands for exactly one answer without a
 * session.
 */
package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import appserver.AppServer;

import cn.rongcloud.rce.lib.model.StaffInfo;

import org.junit.Test;

/** Login-state transitions: a lost session asks for a new login only while logged in. */
public class TaskDispatcherTest extends LibTestBase {
    /**
     * A call that the app server answers with USER_NO_LOGIN once it has lost the session (made
     * again if the re-login of an earlier answer cancelled it).
     */
    private void callWithoutSession() {
        int before = outLoginEvents;
        // Loops because a re-login started by an earlier answer can cancel this request, which
        // then ends without an event.
        while (outLoginEvents == before) {
            Answer<StaffInfo> answer = new Answer<>();
            UserTask.getInstance().getStaffInfoFromServer("u3", answer);
            // Ends on the event or on the answer, whichever comes first; an answer without an
            // event makes the loop try again.
            waitFor(() -> outLoginEvents > before || answer.done);
        }
    }

    @Test
    public void lostSessionAsksForReLoginOnce() {
        login("13800000002", "bob12345");
        waitForSync();
        // From here on the server no longer knows the app's session, so each request gets the
        // no-login answer.
        AppServer.reset();

        callWithoutSession();
        callWithoutSession();
        waitFor(() -> loginEvents.contains("relogin TYPE_NOT_LOGIN"));
        // Two answers without a session, yet exactly one relogin entry.
        assertEquals(1, loginEvents.stream().filter(e -> e.startsWith("relogin")).count());
        assertEquals(ITask.ReLoginType.TYPE_NOT_LOGIN, AuthTask.getInstance().getReLoginType());
    }

    @Test
    public void logoutClearsTheUserAndEndsTheLoginState() {
        login("13800000002", "bob12345");
        waitForSync();
        Done done = new Done();
        AuthTask.getInstance().logout(done);
        assertTrue(done.get());
        assertNull(TaskManager.getInstance().getDispatcher().getCurrentUserInfo());

        callWithoutSession();
        callWithoutSession();
        // Runs what is queued on the main looper, so a relogin delivered there would be recorded
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loginEvents.stream().noneMatch(e -> e.startsWith("relogin")));
    }
}
