/*
 * Narrows the inherited friend pick list to a keyword. search lower-cases the keyword with the
 * root locale and reloads. shows accepts a friend whose lower-cased name contains it.
 */
package cn.rongcloud.contactx.portal;

import cn.rongcloud.picker.portal.FriendListMultiPickFragment;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.searchx.SearchSupportFragment;

import java.util.Locale;

/**
 * Search page over the friends in the contact picker: the friends whose name holds the keyword (any
 * case), with check boxes.
 */
public class FriendSearchFragment extends FriendListMultiPickFragment implements SearchSupportFragment {
    private String keyword;

    @Override
    public void search(String keyword) {
        this.keyword = keyword.toLowerCase(Locale.ROOT);
        load();
    }

    @Override
    protected boolean shows(StaffInfo friend) {
        // Before any search the keyword is null, so no friend shows, and a friend without a name
        // never shows. For example, the keyword "An" matches "Joanna".
        return keyword != null && friend.getName() != null && friend.getName().toLowerCase(Locale.ROOT).contains(keyword);
    }
}
