package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import org.junit.Test;

/** How the answer's code decides what a caller of the app server hears. */
public class HttpClientHelperTest extends LibTestBase {
    private volatile boolean answered;
    private volatile StaffInfo staff;
    private volatile RceErrorCode error;

    private void getStaff(String userId) {
        TaskManager.getInstance().getDispatcher().getHttpClientHelper().get("/staffs/" + userId,
                new HttpClientHelper.Callback<StaffInfo>() {
                    public void onSuccess(StaffInfo result) {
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
        getStaff("nobody");
        waitFor(() -> answered);
        assertEquals(RceErrorCode.STAFF_NOT_FOUND, error);
    }

    @Test
    public void noSessionPostsOutLoginInsteadOfAnswering() {
        getStaff("u3");
        waitFor(() -> outLoginEvents >= 1);
        assertFalse(answered);
    }
}
