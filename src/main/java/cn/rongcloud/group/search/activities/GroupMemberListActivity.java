/*
 * Lists the members of one group, given by TARGET_ID, in a list fragment and a search fragment
 * that both use this activity as their member-info provider and listener. Each onResume reloads
 * the group and its members from the local database, rebuilds the ordered list and the id map,
 * hands the list to both fragments, and registers for EventBus events. Events then update the data
 * in place. A manager change rebuilds the order, a staff update patches one member's name and
 * portrait, and a back-to-conversation-list event closes the screen.
 */
package cn.rongcloud.group.search.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import cn.rongcloud.common.Const;
import cn.rongcloud.group.search.fragments.GroupMemberListFragment;
import cn.rongcloud.group.search.fragments.GroupMemberSearchFragment;
import cn.rongcloud.group.search.interfaces.GroupMemberCheckStatusProvider;
import cn.rongcloud.group.search.interfaces.GroupMemberInfoProvider;
import cn.rongcloud.group.search.interfaces.OnGroupMemberItemCheckListener;
import cn.rongcloud.group.search.interfaces.OnGroupMemberItemClickListener;
import cn.rongcloud.picker.organization.CheckStatus;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.searchx.BaseSearchableActivity;
import cn.rongcloud.searchx.SearchSupportFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupMemberListActivity extends BaseSearchableActivity
        implements GroupMemberCheckStatusProvider, OnGroupMemberItemCheckListener,
        OnGroupMemberItemClickListener, GroupMemberInfoProvider {

    private GroupMemberListFragment contentFragment;
    private GroupMemberSearchFragment searchFragment;
    private boolean isSelected;
    private String targetId;
    private GroupInfo mGroupInfo;

    /**
     * Maps a member id to the same object stored in allMembers, so patching an entry here also
     * changes the row shown in the list.
     */
    private HashMap<String, GroupMemberInfo> allMap = new HashMap<>();
    private ArrayList<GroupMemberInfo> allMembers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initFragments runs before super.onCreate, so both fragments already exist if the base
        // class asks for them during its own onCreate.
        initFragments(getIntent());
        super.onCreate(savedInstanceState);
    }

    /**
     * setGroupInfo must come first because updateAllMembersData reads mGroupInfo's manager id. The
     * registration check matters because onResume calls this on every return, and EventBus rejects
     * a second registration of the same subscriber.
     */
    protected void onDataReady(
            GroupInfo groupInfo, List<GroupMemberInfo> members) {
        setGroupInfo(groupInfo);
        updateAllMembersData(members);
        contentFragment.onDataReady(allMembers);
        searchFragment.onDataReady(allMembers);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Rebuilds both collections from scratch. For members [A, M, B] with manager M the order
     * becomes [M, A, B]. In select mode with A as the current user it becomes [M, B]. If a member
     * id repeats, the list keeps both entries and the map keeps the last one.
     */
    private void updateAllMembersData(List<GroupMemberInfo> members) {
        allMembers.clear();
        allMap.clear();
        for (GroupMemberInfo memberInfo : members) {
            // In select mode the current user is left out
            if (isSelected
                    && IMTask.IMKitApi.getCurrentUserId().equals(memberInfo.getMemberId())) {
                continue;
            }
            // The group manager is listed first
            if (mGroupInfo.getManagerId().equals(memberInfo.getMemberId())) {
                allMembers.add(0, memberInfo);
            } else {
                allMembers.add(memberInfo);
            }
            allMap.put(memberInfo.getMemberId(), memberInfo);
        }
    }

    @Override
    protected Fragment onResolveContentFragment() {
        return contentFragment;
    }

    @Override
    protected <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment() {
        return (T) searchFragment;
    }

    /**
     * isSelected also decides whether the current user is filtered out in updateAllMembersData,
     * and only the search fragment receives the group id.
     */
    private void initFragments(Intent intent) {
        targetId = intent.getStringExtra(Const.TARGET_ID);
        isSelected = intent.getBooleanExtra(Const.IS_SELECT, false);
        contentFragment = new GroupMemberListFragment();
        searchFragment = new GroupMemberSearchFragment();

        // initcontent
        contentFragment.setGroupMemberCheckStatusProvider(this);
        contentFragment.setOnGroupMemberItemCheckListener(this);
        contentFragment.setOnGroupMemberItemClickListener(this);
        contentFragment.setSelectMode(isSelected);
        // initSearch
        searchFragment.setGroupMemberCheckStatusProvider(this);
        searchFragment.setOnGroupMemberItemCheckListener(this);
        searchFragment.setOnGroupMemberItemClickListener(this);
        searchFragment.setSelectMode(isSelected);
        searchFragment.setGroupId(targetId);
    }

    /**
     * Posting to the UI handler puts both refreshes on the main thread's queue, so they run after
     * the current handler returns.
     */
    public void notifyDateSetChanged() {
        TaskManager.getInstance()
                .getUiHandler()
                .post(
                        new Runnable() {
                            @Override
                            public void run() {
                                contentFragment.notifyDataSetChanged();
                                searchFragment.notifyDataSetChanged();
                            }
                        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With an empty target id nothing is loaded, so the fragments never get data and no event
        // registration happens.
        if (!TextUtils.isEmpty(targetId)) {
            List<GroupMemberInfo> groupMembers =
                    GroupTask.getInstance().getGroupMembersFromDb(targetId);
            onDataReady(
                    GroupTask.getInstance().getGroupInfoFromDb(targetId), groupMembers);
        }
    }

    @Override
    public CheckStatus getGroupMemberCheckStatus(String memberId) {
        return null;
    }

    @Override
    public GroupMemberInfo getGroupMemberInfo(String memberId) {
        return allMap.get(memberId);
    }

    @Override
    public void onGroupMemberItemCheck(String memberId, boolean isCheck) {}

    @Override
    public void onGroupMemberItemClick(String memberId) {}

    /**
     * Gives the same lookup as getGroupMemberInfo, and returns null for ids that are not in this
     * group.
     */
    public GroupMemberInfo getMemberInfoById(String userId) {
        return allMap.get(userId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event.BackToConversationListEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event.GroupInfoUpdateEvent event) {
        // Reloads only when this group's manager changed, because the manager decides the first
        // position. Other group info changes, and other groups, are ignored here. mGroupInfo is
        // already set, since registration happens after setGroupInfo.
        if (targetId.equals(event.getGroupInfo().getId())
                && !mGroupInfo.getManagerId().equals(event.getGroupInfo().getManagerId())
                && !TextUtils.isEmpty(targetId)) {
            List<GroupMemberInfo> groupMembers =
                    GroupTask.getInstance().getGroupMembersFromDb(targetId);
            // The new group info is set before the rebuild so that the new manager is moved to the
            // first position, for example [M, A, B] becomes [A, M, B] when A takes over.
            setGroupInfo(event.getGroupInfo());
            updateAllMembersData(groupMembers);
            notifyDateSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        StaffInfo staffInfo = event.getStaffInfo();
        // Staff updates for users outside this group are ignored.
        GroupMemberInfo info = allMap.get(staffInfo.getUserId());
        if (info == null) {
            return;
        }
        // Because the map and the list share objects, changing this member updates the list
        // without a reload.
        info.setName(staffInfo.getName());
        info.setPortraitUrl(staffInfo.getPortraitUrl());
        notifyDateSetChanged();
    }

    private void setGroupInfo(GroupInfo groupInfo) {
        mGroupInfo = groupInfo;
        contentFragment.setGroupInfo(groupInfo);
        searchFragment.setGroupInfo(groupInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public String getTargetId() {
        return targetId;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
