/*
 * Keeps the full member list in all and refills the inherited shown list from it on every search
 * or data update, so a refresh keeps the current filter.
 */
package cn.rongcloud.group.search.fragments;

import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.searchx.SearchSupportFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of the group whose name, alias or group nickname contains the keyword.
 */
public class GroupMemberSearchFragment extends GroupMemberListFragment implements SearchSupportFragment {

    private final List<GroupMemberInfo> all = new ArrayList<>();
    private String keyword = "";

    /** The members to search come from onDataReady, so the group id is not kept. */
    public void setGroupId(String groupId) {
    }

    @Override
    public void onDataReady(List<GroupMemberInfo> members) {
        all.clear();
        all.addAll(members);
        // Re-applies the last keyword so new data arrives already filtered.
        search(keyword);
    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        // Both sides are lowercased with the default locale, so matching ignores case.
        String key = keyword.toLowerCase();
        shown.clear();
        for (GroupMemberInfo member : all) {
            if (contains(member.getName(), key) || contains(member.getAlias(), key) || contains(member.getNickName(), key)) {
                shown.add(member);
            }
        }
        notifyDataSetChanged();
    }

    private static boolean contains(String text, String key) {
        // A null field never matches.
        return text != null && text.toLowerCase().contains(key);
    }
}
