package cn.rongcloud.picker;

import androidx.fragment.app.Fragment;

import cn.rongcloud.searchx.SearchSupportFragment;

/**
 * Search page of the contact picker (offered by ContactMultiPickActivity.onResolveSearchFragment;
 * no screen shows a search yet).
 */
public class SearchAndMultiPickFragment extends Fragment implements SearchSupportFragment {
    @Override
    public void search(String keyword) {
    }
}
