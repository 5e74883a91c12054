package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.rce.lib.model.SearchOrganizationInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.WOrganization.TeamAddDepattmentBean;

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
        created.get();

        assertTrue(restartWithCachedLogin());
        waitFor(() -> directMembers("c1001").contains("QA"));
        assertEquals("[Engineering, Sales, Alice Chen, QA]", directMembers("c1001").toString());
        assertEquals("[Backend, Bob Li]", directMembers("d1").toString());
    }

    @Test
    public void storedOrganizationIsSearchedAndGivesTheMainPath() {
        login("13800000004", "dave1234");
        waitForSync();
        Answer<List<SearchOrganizationInfo>> found = new Answer<>();
        OrganizationTask.getInstance().searchOrganization("Acme", found);
        assertEquals(1, found.get().size());
        assertEquals("c1001", found.get().get(0).getId());

        // Dave is in Sales (Acme, his company) and in Operations (Globex)
        List<StaffInfo> dave = OrganizationTask.getInstance().getStaffInfoWithMainPathFromDb(Collections.singletonList("u4"));
        assertTrue(dave.get(0).getDepartPath(), dave.get(0).getDepartPath().endsWith(";;d3"));
    }
}
