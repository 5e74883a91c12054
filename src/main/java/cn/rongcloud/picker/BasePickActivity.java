/*
 * Builds a staff picker: on create it reads the intent extras, adjusts them for the user's own id,
 * resets the shared PickManager and adds the subclass's pick fragment. Text typed in the search
 * box goes through search, which adds the subclass's search fragment on first use and lets
 * BaseSearchableActivity switch between it and the pick page; every back stack change clears the
 * box. Subclasses supply both fragments and handle the confirmed ids.
 */
package cn.rongcloud.picker;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.router.RouterFactory;
import cn.rongcloud.contact.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.searchx.BaseSearchableActivity;
import cn.rongcloud.searchx.SearchSupportFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker screen: a fragment in containerViewId and a confirm button handing over the checked staff
 * ids. Extras initialCheckedIds, uncheckableIds, limit and selfCheckFlag (RouterFactory.FLAG_SELF_*)
 * set up the PickManager. The search box shows on the pages whose search page (onResolveSearchFragment)
 * finds something, the friends page; while it holds text, that search page takes the page's place
 * and gets each keyword.
 */
public abstract class BasePickActivity extends BaseActivity implements PickManager.OnOverLimitListener {
    /**
     * Protected so a subclass can point the pick page and the search toggling at another
     * container; it must be set before onCreate runs.
     */
    protected int containerViewId = R.id.container;
    private int selfCheckFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_contactx_pick_activity);
        ArrayList<String> initial = getIntent().getStringArrayListExtra(RouterFactory.INITIAL_CHECKED_IDS);
        ArrayList<String> uncheckable = getIntent().getStringArrayListExtra(RouterFactory.UN_CHECKABLE_IDS);
        // Copies the extras, or starts empty when they are absent, so adding or removing the own
        // id never touches the intent's lists.
        initial = initial != null ? new ArrayList<>(initial) : new ArrayList<String>();
        uncheckable = uncheckable != null ? new ArrayList<>(uncheckable) : new ArrayList<String>();
        selfCheckFlag = getIntent().getIntExtra(RouterFactory.SELF_CHECK_FLAG, RouterFactory.FLAG_SELF_CHECKABLE);
        final String myId = CacheTask.getInstance().getUserId();
        // Every flag but FLAG_SELF_CHECKABLE locks the own id; with BUT_INCLUDE it is also checked
        // and shows UN_CHECKABLE, with AND_NOT_INCLUDE it is unchecked and shows DISABLED.
        if (selfCheckFlag != RouterFactory.FLAG_SELF_CHECKABLE) {
            uncheckable.add(myId);
        }
        if (selfCheckFlag == RouterFactory.FLAG_SELF_UNCHECKABLE_BUT_INCLUDE) {
            initial.add(myId);
        } else if (selfCheckFlag == RouterFactory.FLAG_SELF_UNCHECKABLE_AND_NOT_INCLUDE) {
            initial.remove(myId);
        }
        // A missing limit defaults to 0, which PickManager treats as no limit; init also clears
        // any state left by an earlier picker.
        PickManager.getInstance().init(initial, uncheckable, getIntent().getIntExtra(RouterFactory.LIMIT, 0), this);
        findViewById(R.id.rce_pick_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the live set, so the subclass gets the ids in the order they were checked
                // and cannot change PickManager through them.
                onClickConfirmButton(new ArrayList<>(PickManager.getInstance().getCheckedStaffIds()));
            }
        });
        // After recreation the FragmentManager restores the fragment itself; adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(containerViewId, onResolvePickFragment()).commit();
        }
        final EditText input = findViewById(R.id.searchx_search_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        // the box (hidden on the first page) shows on a page whose search finds something, empty
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Clearing the box fires afterTextChanged, so search runs again with an empty
                // keyword.
                input.setText("");
                input.setVisibility(onResolveSearchFragment() instanceof SearchAndMultiPickFragment ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void search(String keyword) {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.searchx_search_container);
        if (shown == null && !keyword.isEmpty()) {
            shown = onResolveSearchFragment();
            // commitNow attaches the search page before it is asked to search below; no page is
            // created for an empty keyword.
            getSupportFragmentManager().beginTransaction().add(R.id.searchx_search_container, shown).commitNow();
        }
        BaseSearchableActivity.search(findViewById(containerViewId), findViewById(R.id.searchx_search_container),
                (SearchSupportFragment) shown, keyword);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_contact_card_list_title_name);
    }

    protected abstract Fragment onResolvePickFragment();

    protected abstract <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment();

    /** checkedStaffIds is an ArrayList. */
    protected abstract void onClickConfirmButton(List<String> checkedStaffIds);

    @Override
    public void onPickStaffOverMaxLimit(int checkedTotalCount) {
        // The count is ignored; every over-limit attempt shows the same toast.
        Toast.makeText(this, getString(R.string.rce_pick_over_limit), Toast.LENGTH_SHORT).show();
    }
}
