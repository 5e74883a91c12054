/*
 * Searching does nothing here; BasePickActivity checks for this type when deciding whether to show
 * its search box.
 */
package cn.rongcloud.picker;

import androidx.fragment.app.Fragment;

import cn.rongcloud.searchx.SearchSupportFragment;

/**
 * Search page of the contact picker on every page but the friends one (offered by
 * ContactMultiPickActivity.onResolveSearchFragment); no task searches staff, so it lists nothing
 * and the picker hides its search box on those pages.
 */
public class SearchAndMultiPickFragment extends Fragment implements SearchSupportFragment {
    @Override
    public void search(String keyword) {
    }
}
