package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.rce.lib.model.WOrganization.TeamAddDepattmentBean;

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
}
