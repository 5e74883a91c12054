/*
 * Tests GroupTask as u1. Creating a group must store it with its members and u1 as manager.
 * Listing saved groups must not wait for group info held at the server. The local group search
 * must drop the ids it is given to skip. Group members reach the database after the create call
 * answers, so the first test polls for them.
 */
package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import appserver.AppServer;

import cn.rongcloud.rce.lib.model.FavGroupInfo;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.SearchGroupInfo;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class GroupTaskTest extends LibTestBase {

    @Test
    public void createdGroupIsStoredWithItsMembers() {
        login("13800000001", "alice123");
        waitForSync();
        Answer<String> created = new Answer<>();
        GroupTask.getInstance().createGroup("Lunch", "", Arrays.asList("u2", "u3"), created);
        String groupId = created.get();

        // Members are written after the create answer, so the test polls until all three are
        // stored: the two invited users plus the creator.
        waitFor(() -> {
            List<GroupMemberInfo> members = GroupTask.getInstance().getGroupMembersFromDb(groupId);
            return members != null && members.size() == 3;
        });
        // A TreeSet sorts the ids, so the check ignores the order in which the database returns
        // members.
        TreeSet<String> memberIds = new TreeSet<>();
        for (GroupMemberInfo member : GroupTask.getInstance().getGroupMembersFromDb(groupId)) {
            memberIds.add(member.getMemberId());
        }
        assertEquals("[u1, u2, u3]", memberIds.toString());
        Answer<GroupInfo> group = new Answer<>();
        GroupTask.getInstance().getGroupInfo(groupId, group);
        assertEquals("Lunch", group.get().getName());
        assertEquals("u1", group.get().getManagerId());
    }

    @Test
    public void savedGroupsAreAllListedWhileTheirInfoIsOnItsWay() {
        // Held before login, so every group-info request made by the login and its sync stays
        // unanswered for the whole test.
        AppServer.hold(".*/groups/.*");
        try {
            login("13800000001", "alice123");
            waitForSync();
            Done saved = new Done();
            GroupTask.getInstance().addFavGroup(Arrays.asList("g1"), saved);
            assertTrue(saved.get());

            Answer<List<FavGroupInfo>> favs = new Answer<>();
            GroupTask.getInstance().getFavGroupList(favs);
            TreeSet<String> ids = new TreeSet<>();
            for (FavGroupInfo fav : favs.get()) {
                ids.add(fav.getId());
            }
            // Only g1 is added here, so g2 comes from the saved list the server already had; both
            // must be listed while their info is still held.
            assertEquals("[g1, g2]", ids.toString());
        } finally {
            AppServer.release();
        }
    }

    @Test
    public void searchLeavesOutTheGroupsGivenToSkip() {
        login("13800000001", "alice123");
        waitForSync();
        Answer<GroupInfo> g1 = new Answer<>();
        // g1's info is fetched first so it is available to the search; the answer itself is not
        // checked.
        GroupTask.getInstance().getGroupInfo("g1", g1);
        g1.get();

        // Skipping g2 leaves one match and skipping g1 leaves none, so g1 is the only group found
        // for "chat" here.
        assertEquals(1, search("chat", "g2").size());
        assertEquals(0, search("chat", "g1").size());
    }

    private static List<SearchGroupInfo> search(String keyword, String skipped) {
        Answer<List<SearchGroupInfo>> found = new Answer<>();
        GroupTask.getInstance().searchGroupFromDb(keyword, Arrays.asList(skipped), false, found);
        return found.get();
    }
}
