package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertEquals;

import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;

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

        waitFor(() -> {
            List<GroupMemberInfo> members = GroupTask.getInstance().getGroupMembersFromDb(groupId);
            return members != null && members.size() == 3;
        });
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
}
