/*
 * Hosts the portal list. onCreateView takes the adapter from onResolveAdapter, attaches it, starts
 * its load and registers with EventBus; onDestroyView unregisters. A successful SyncCompleteEvent,
 * delivered on the main thread, calls refresh, which reloads through the adapter.
 */
package cn.rongcloud.contactx.portal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.rce.lib.model.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A contact list whose rows come from the adapter the subclass builds. The first sync may end after
 * the list loaded (a slow first start): each part of it that completes reloads the rows.
 */
public abstract class BaseContactFragment extends Fragment {
    protected BaseContactAdapter adapter;

    protected abstract BaseContactAdapter onResolveAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_contactx_contact_fragment, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new adapter is made each time the view is created, so fold state and rows start over
        // with the view.
        adapter = onResolveAdapter();
        recyclerView.setAdapter(adapter);
        adapter.loadData();
        // The check keeps a recreated view from registering twice, which EventBus refuses.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event.SyncCompleteEvent event) {
        // A failed sync leaves the rows as they are.
        if (event.getSuccessStatus()) {
            refresh();
        }
    }

    /**
     * Reads the rows again, e.g. after the user switched the team.
     */
    public void refresh() {
        // Null before the first view exists; refresh then does nothing.
        if (adapter != null) {
            adapter.loadData();
        }
    }
}
