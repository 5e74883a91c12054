/*
 * Checks AuthTask from start to finish against the seeded app server. A password login as u2 must
 * connect, sync the organization into the local database and set the current user. A visitor
 * account made with an SMS code must come back as the same visitor after a restart that logs in
 * from the cache.
 */
package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import appserver.AppServer;

import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.UserType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AuthTaskTest extends LibTestBase {

    @Test
    public void loginConnectsAndSyncsTheOrganizationIntoTheDatabase() {
        login("13800000002", "bob12345");
        // login() returns on the login event only; the connect event is a separate observer
        // callback, so the test waits for it on its own.
        waitFor(() -> loginEvents.contains("connect"));
        // Reading the database before all four synced parts are stored would find partial data.
        waitForSync();

        assertEquals("u2", TaskManager.getInstance().getDispatcher().getCurrentUserInfo().getUserId());
        List<String> companies = new ArrayList<>();
        for (CompanyInfo company : CompanyTask.getInstance().getAllRootCompaniesFromDb()) {
            companies.add(company.getName());
        }
        // The lists are compared as strings, so both content and order count: departments are
        // expected ahead of staff.
        assertEquals("[Acme]", companies.toString());
        assertEquals("[Engineering, Sales, Alice Chen]", directMembers("c1001").toString());
        assertEquals("[Backend, Bob Li]", directMembers("d1").toString());
        assertEquals("Carol Wang", UserTask.getInstance().getStaffInfoFromDB("u3").getName());
    }

    @Test
    public void visitorStaysLoggedInAfterARestart() {
        AuthTask.getInstance().requestCode("13900000009", "login", new Answer<String>());
        // The code is read from the server's own record rather than from the answer, so the test
        // waits until one is recorded for that number.
        waitFor(() -> AppServer.lastCode("13900000009") != null);
        Answer<LoginInfo> visitor = new Answer<>();
        AuthTask.getInstance().visitorsAddRequestCode("Vic", "13900000009", AppServer.lastCode("13900000009"), visitor);
        // The id of the newly created visitor is what must survive the restart.
        String userId = visitor.get().getStaffInfo().getUserId();
        waitFor(() -> loginEvents.contains("login"));

        // True only if the cached login succeeded; the user type must then still be VISITOR both
        // in memory and in the stored staff row.
        assertTrue(restartWithCachedLogin());
        assertEquals(userId, TaskManager.getInstance().getDispatcher().getCurrentUserInfo().getUserId());
        assertEquals(UserType.VISITOR, TaskManager.getInstance().getDispatcher().getCurrentUserInfo().getUserType());
        assertEquals(UserType.VISITOR, UserTask.getInstance().getStaffInfoFromDB(userId).getUserType());
    }
}
