/*
 * Shows the pin list and keeps it up to date. onCreateView builds the RecyclerView, registers for
 * EventBus events and loads the full list. Each PinMessageInfoEvent then fetches that one pin from
 * the server and either replaces its row or puts it at the top. Registering in onCreateView is
 * paired with unregistering in onDestroyView, so events are handled only while the view exists.
 */
package cn.rongcloud.rce.kit.ui.pin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.rce.lib.PinTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.event.PinEvent;
import cn.rongcloud.rce.lib.model.PinMessageInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The current user's pins, sent and received, newest first. A changed pin is fetched again; a new one goes on top.
 */
public class PinFragment extends Fragment {

    /**
     * Created once per fragment and kept when the view is recreated; its list stays empty until
     * getPinList returns.
     */
    private final PinListAdapter adapter = new PinListAdapter(null, new ArrayList<>());

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter gets the fragment's context here, each time a view is created.
        adapter.setContext(getContext());
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        EventBus.getDefault().register(this);
        PinTask.getInstance().getPinList(new SimpleResultCallback<List<PinMessageInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<PinMessageInfo> pins) {
                // The fetched list replaces all of the adapter's items, then the whole list is
                // redrawn.
                adapter.setItems(pins);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                ToastUtil.showToast(errorCode.getMessage());
            }
        });
        return list;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PinEvent.PinMessageInfoEvent event) {
        // The event carries only a uid, so the current state of that pin is fetched before the
        // list is touched.
        PinTask.getInstance().getPinByUidFromServer(event.getUid(), new SimpleResultCallback<PinMessageInfo>() {
            @Override
            public void onSuccessOnUiThread(PinMessageInfo pin) {
                // A position of 0 or more means the pin is already listed and is replaced in
                // place; -1 means it is not in the list yet.
                int position = adapter.findPosition(pin.getUid());
                if (position >= 0) {
                    adapter.getMsgList().set(position, pin);
                    adapter.notifyItemChanged(position);
                } else {
                    // a pin just sent: the list is newest first
                    adapter.addItem(0, pin);
                    adapter.notifyItemInserted(0);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
