package cn.rongcloud.contactx.portal;

import androidx.fragment.app.Fragment;

import cn.rongcloud.searchx.SearchSupportFragment;

/**
 * Search page over the friends in the contact picker (no screen shows a search yet).
 */
public class FriendSearchFragment extends Fragment implements SearchSupportFragment {
    @Override
    public void search(String keyword) {
    }
}
