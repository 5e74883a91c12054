// Stands in for the IM SDK's kit: caches user, group and group-member info, asking the app's providers on a miss.
package io.rong.imkit.userinfo;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.userinfo.model.GroupUserInfo;
import io.rong.imlib.LocalStore;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();
    private final Map<String, UserInfo> users = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    private final Map<String, GroupUserInfo> groupUsers = new HashMap<>();
    private UserDataProvider.UserInfoProvider userInfoProvider;
    private UserDataProvider.GroupInfoProvider groupInfoProvider;
    private UserDataProvider.GroupUserInfoProvider groupUserInfoProvider;
    private boolean cacheUsers, cacheGroups, cacheGroupUsers;

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public void setUserInfoProvider(UserDataProvider.UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUsers = isCacheUserInfo;
    }

    public void setGroupInfoProvider(UserDataProvider.GroupInfoProvider provider, boolean isCacheGroupInfo) {
        groupInfoProvider = provider;
        cacheGroups = isCacheGroupInfo;
    }

    public void setGroupUserInfoProvider(UserDataProvider.GroupUserInfoProvider provider, boolean isCache) {
        groupUserInfoProvider = provider;
        cacheGroupUsers = isCache;
    }

    public UserInfo getUserInfo(String userId) {
        synchronized (this) {
            if (users.containsKey(userId)) return users.get(userId);
        }
        UserInfo info = userInfoProvider == null ? null : userInfoProvider.getUserInfo(userId);
        if (info != null && cacheUsers) refreshUserInfoCache(info);
        return info;
    }

    public Group getGroupInfo(String groupId) {
        synchronized (this) {
            if (groups.containsKey(groupId)) return groups.get(groupId);
        }
        Group group = groupInfoProvider == null ? null : groupInfoProvider.getGroupInfo(groupId);
        if (group != null && cacheGroups) refreshGroupInfoCache(group);
        return group;
    }

    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        synchronized (this) {
            if (groupUsers.containsKey(groupId + "/" + userId)) return groupUsers.get(groupId + "/" + userId);
        }
        GroupUserInfo info = groupUserInfoProvider == null ? null
                : groupUserInfoProvider.getGroupUserInfo(groupId, userId);
        if (info != null && cacheGroupUsers) refreshGroupUserInfoCache(info);
        return info;
    }

    public void refreshUserInfoCache(UserInfo info) {
        synchronized (this) {
            users.put(info.getUserId(), info);
        }
        LocalStore.get().notifyChanged();
    }

    public void refreshGroupInfoCache(Group group) {
        synchronized (this) {
            groups.put(group.getId(), group);
        }
        LocalStore.get().notifyChanged();
    }

    public void refreshGroupUserInfoCache(GroupUserInfo info) {
        synchronized (this) {
            groupUsers.put(info.getGroupId() + "/" + info.getUserId(), info);
        }
        LocalStore.get().notifyChanged();
    }
}
