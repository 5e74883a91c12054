/*
 * Checks the incremental sync. After a change, a restart with the cached login must fetch what
 * changed since the stored versions and merge it, keeping the earlier organization data. The first
 * test adds a department through the app as u1. The second test adds one from u1's PC client while
 * u4 is signed in. It then checks that the organization search still finds each company once and
 * that u4's main department path is computed after the merge.
 */
package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.model.SearchOrganizationInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.WOrganization.TeamAddDepattmentBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The login's sync asks for what changed since the stored versions and merges it into the database. */
public class SyncDiffTest extends LibTestBase {

    @Test
    public void diffSinceTheStoredVersionAddsTheChangeAndKeepsTheRest() {
        login("13800000001", "alice123");
        waitForSync();
        Answer<TeamAddDepattmentBean> created = new Answer<>();
        OrganizationTask.getInstance().createDepartments("QA", "QA", "c1001", created);
        // Only waits for the answer; the new department is checked after the restart.
        created.get();

        assertTrue(restartWithCachedLogin());
        // The merge can finish after loginWithCache answers, so the test polls for the new
        // department.
        waitFor(() -> directMembers("c1001").contains("QA"));
        // The new department follows the members already stored, and d1 is unchanged, so the
        // change was added to the stored data rather than replacing it.
        assertEquals("[Engineering, Sales, Alice Chen, QA]", directMembers("c1001").toString());
        assertEquals("[Backend, Bob Li]", directMembers("d1").toString());
    }

    @Test
    public void organizationAfterACompanyDiffIsSearchedAndGivesTheMainPath() throws IOException {
        login("13800000004", "dave1234");
        waitForSync();
        // Alice, Acme's manager, adds a department on her PC: Dave's next start gets Acme as changed
        elsewhere("13800000001", "alice123", "POST", "/admin-api/departments", "{\"name\":\"QA\",\"parent_org_id\":\"c1001\"}");
        // Version before the restart; the wait below ends once a company change has raised it.
        long companies = VersionHelper.getVersion(TaskManager.getInstance().getDispatcher().getDbHelper(), VersionHelper.ServiceType.COMPANY_VERSION);
        assertTrue(restartWithCachedLogin());
        waitFor(() -> VersionHelper.getVersion(TaskManager.getInstance().getDispatcher().getDbHelper(),
                VersionHelper.ServiceType.COMPANY_VERSION) > companies);

        // Each company must be found exactly once after the merge, so merged rows are neither
        // dropped nor duplicated.
        assertEquals("[c1001]", searched("Acme"));
        assertEquals("[c2001]", searched("Globex"));

        // Dave is in Sales (Acme, his company) and in Operations (Globex)
        List<StaffInfo> dave = OrganizationTask.getInstance().getStaffInfoWithMainPathFromDb(Collections.singletonList("u4"));
        // u4 is in departments of two companies; the main path must be the one ending in d3, and a
        // failure shows the whole path.
        assertTrue(dave.get(0).getDepartPath(), dave.get(0).getDepartPath().endsWith(";;d3"));
    }

    /** Ids of the departments and companies the organization search finds. */
    private static String searched(String keyword) {
        Answer<List<SearchOrganizationInfo>> found = new Answer<>();
        OrganizationTask.getInstance().searchOrganization(keyword, found);
        List<String> ids = new ArrayList<>();
        for (SearchOrganizationInfo info : found.get()) {
            // Ids keep the search's answer order; each test here expects a single match.
            ids.add(info.getId());
        }
        return ids.toString();
    }
}
