// Stands in for the IM SDK's kit: caches user, group and group-member info, asking the app's providers on a miss.
package io.rong.imkit.userinfo;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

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

    /** A new app process (the kit's init) starts with nothing cached. */
    public synchronized void clear() {
        users.clear();
        groups.clear();
        groupUsers.clear();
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

    /** The cached entry, else the provider's answer (kept if the provider was set to be cached). */
    private <T> T find(Map<String, T> cache, String key, boolean keep, Supplier<T> provider) {
        synchronized (this) {
            if (cache.containsKey(key)) return cache.get(key);
        }
        T value = provider.get();
        if (value != null && keep) put(cache, key, value);
        return value;
    }

    private <T> void put(Map<String, T> cache, String key, T value) {
        synchronized (this) {
            cache.put(key, value);
        }
        LocalStore.get().notifyChanged();
    }

    public UserInfo getUserInfo(String userId) {
        return find(users, userId, cacheUsers,
                () -> userInfoProvider == null ? null : userInfoProvider.getUserInfo(userId));
    }

    public Group getGroupInfo(String groupId) {
        return find(groups, groupId, cacheGroups,
                () -> groupInfoProvider == null ? null : groupInfoProvider.getGroupInfo(groupId));
    }

    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        return find(groupUsers, groupId + "/" + userId, cacheGroupUsers,
                () -> groupUserInfoProvider == null ? null : groupUserInfoProvider.getGroupUserInfo(groupId, userId));
    }

    public void refreshUserInfoCache(UserInfo info) {
        put(users, info.getUserId(), info);
    }

    public void refreshGroupInfoCache(Group group) {
        put(groups, group.getId(), group);
    }

    public void refreshGroupUserInfoCache(GroupUserInfo info) {
        put(groupUsers, info.getGroupId() + "/" + info.getUserId(), info);
    }
}
