/*
 * Hosts two subclass-supplied fragments in separate containers and switches between them as the
 * search box's text changes. onCreate commits both fragments at once, sets the title from the
 * content fragment, then attaches a text watcher. The watcher sends the trimmed text to the static
 * search(), which toggles the containers and forwards any non-empty keyword. Subclasses must
 * return a fresh fragment from each abstract method on every create.
 */
package cn.rongcloud.searchx;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.contact.R;
import cn.rongcloud.searchx.common.ActionBarTitleProvider;

/**
 * A screen with a search box above a content fragment. While the box holds text the search fragment
 * replaces the content and gets each keyword; clearing the box brings the content back. A content
 * fragment that is an ActionBarTitleProvider names the title.
 */
public abstract class BaseSearchableActivity extends BaseActivity {

    protected abstract Fragment onResolveContentFragment();

    /**
     * The intersection bound makes the result both a Fragment, so it can be placed in a container,
     * and a SearchSupportFragment, so it can take keywords.
     */
    protected abstract <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchx_activity_searchable);
        final Fragment contentFragment = onResolveContentFragment();
        final SearchSupportFragment searchFragment = onResolveSearchFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.searchx_content_container, contentFragment)
                .replace(R.id.searchx_search_container, (Fragment) searchFragment)
                .commitNow();
        if (contentFragment instanceof ActionBarTitleProvider && actionBar != null) {
            actionBar.setTitle(((ActionBarTitleProvider) contentFragment).getTitle());
        }

        final View contentContainer = findViewById(R.id.searchx_content_container);
        final View searchContainer = findViewById(R.id.searchx_search_container);
        EditText input = findViewById(R.id.searchx_search_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes text of spaces alone count as empty and bring the content back; "
                // bob " is searched as "bob".
                search(contentContainer, searchContainer, searchFragment, s.toString().trim());
            }
        });
    }

    /** The search container takes the content's place while the keyword isn't empty, and its page gets the keyword. */
    public static void search(View contentContainer, View searchContainer, SearchSupportFragment searchFragment, String keyword) {
        // search() is only reached from the watcher, so until the first edit the containers keep
        // whatever visibility the layout gives them.
        boolean searching = !keyword.isEmpty();
        searchContainer.setVisibility(searching ? View.VISIBLE : View.GONE);
        contentContainer.setVisibility(searching ? View.GONE : View.VISIBLE);
        if (searching) {
            searchFragment.search(keyword);
        }
    }
}
