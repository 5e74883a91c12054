/*
 * Drives the dispatcher's HttpClientHelper directly. A GET for a staff record must reach onSuccess
 * with the parsed StaffInfo, and a server error must reach onFail as the matching RceErrorCode. A
 * call without a session must post an OutLoginEvent and answer neither callback. The stored
 * session cookie must hold only name and value and be removed at logout. A multipart upload must
 * succeed with a number among its parameters and fail when the file is missing. Volatile fields
 * carry the callbacks' results to the test thread, which polls them.
 */
package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.junit.Test;

/** How the answer's code decides what a caller of the app server hears. */
public class HttpClientHelperTest extends LibTestBase {
    /**
     * Set by either callback, so a wait ends on success and on failure alike.
     */
    private volatile boolean answered;
    private volatile StaffInfo staff;
    private volatile RceErrorCode error;

    private void getStaff(String userId) {
        TaskManager.getInstance().getDispatcher().getHttpClientHelper().get("/staffs/" + userId,
                new HttpClientHelper.Callback<StaffInfo>() {
                    public void onSuccess(StaffInfo result) {
                        // The result is written before the volatile flag, so a test that sees
                        // answered true also sees the result.
                        staff = result;
                        answered = true;
                    }

                    public void onFail(RceErrorCode errorCode) {
                        error = errorCode;
                        answered = true;
                    }
                });
    }

    @Test
    public void successHandsOnTheResult() {
        login("13800000002", "bob12345");
        getStaff("u3");
        waitFor(() -> answered);
        assertEquals("Carol Wang", staff.getName());
    }

    @Test
    public void errorCodeReachesOnFail() {
        login("13800000002", "bob12345");
        // An unknown id must give STAFF_NOT_FOUND rather than a null staff on success.
        getStaff("nobody");
        waitFor(() -> answered);
        assertEquals(RceErrorCode.STAFF_NOT_FOUND, error);
    }

    @Test
    public void noSessionPostsOutLoginInsteadOfAnswering() {
        // No login was made, so the request goes out without a session.
        getStaff("u3");
        waitFor(() -> outLoginEvents >= 1);
        // answered stays false: without a session neither callback runs, only the event is posted.
        assertFalse(answered);
    }

    @Test
    public void sessionCookieIsKeptBareAndClearedAtLogout() {
        login("13800000002", "bob12345");
        // cookieStore1 is the preferences file the cookie store writes to; exactly one entry is
        // expected after one login.
        Map<String, ?> cookies = app.getSharedPreferences("cookieStore1", Context.MODE_PRIVATE).getAll();
        assertEquals(1, cookies.size());
        // The value must be exactly name=value, with no path, expiry or other attributes stored.
        assertTrue(cookies.values().iterator().next().toString().matches("RCESESSIONID=\\w+"));
        Done loggedOut = new Done();
        AuthTask.getInstance().logout(loggedOut);
        assertTrue(loggedOut.get());
        // The whole file must be empty after logout, not just the session entry.
        assertTrue(app.getSharedPreferences("cookieStore1", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    /**
     * Stays null until the upload's callback answers; then holds the response body or "failed".
     */
    private volatile String upload;

    private void upload(Map<String, Object> params) {
        // Reset first so the wait below cannot end on the result of a previous upload.
        upload = null;
        TaskManager.getInstance().getDispatcher().getHttpClientHelper().uploadFile("upload",
                "https://files.example:1443/api/apps/uploadFile", params, "text/plain", new okhttp3.Callback() {
                    public void onFailure(Call call, IOException e) {
                        upload = "failed";
                    }

                    public void onResponse(Call call, Response response) throws IOException {
                        // OkHttp calls onResponse for any HTTP status, so an error status also
                        // ends the wait with its body text.
                        upload = response.body().string();
                    }
                }, null);
        waitFor(() -> upload != null);
    }

    @Test
    public void uploadAnswersWithANumberParameterAndWithoutTheFile() throws IOException {
        login("13800000002", "bob12345");
        File note = new File(app.getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(note)) {
            out.write("minutes & plans".getBytes("UTF-8"));
        }
        Map<String, Object> params = new HashMap<>();
        // An Integer value, so the upload must still succeed with a parameter that is not a
        // String.
        params.put("uid", 2);
        params.put("abbr", "head & notes");
        params.put("file", note);
        upload(params);
        // The body is the assertion message, so a failure shows what the server answered instead.
        assertTrue(upload, upload.contains("https://files.example:1443/api/files/"));
        // A file that was never written: the upload must end in onFailure rather than with a
        // response.
        params.put("file", new File(app.getCacheDir(), "gone.txt"));
        upload(params);
        assertEquals("failed", upload);
    }
}
