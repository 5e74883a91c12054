/*
 * Lists the current user's friends with check boxes whose state lives in the shared PickManager,
 * not in this fragment. onCreateView builds the adapter, registers for PickManager updates and
 * starts the asynchronous friend load, and onDestroyView unregisters. A box tap goes to
 * PickManager.checkStaff, which reports back through onCheckStatusUpdate, and only then is the
 * list redrawn with each row's status read fresh from PickManager. Subclasses narrow the list by
 * overriding shows().
 */
package cn.rongcloud.picker.portal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.picker.OnCheckStaffItemListener;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.StaffInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends page of the picker: the user's friends with check boxes kept in PickManager.
 */
public class FriendListMultiPickFragment extends Fragment implements OnCheckStaffItemListener, PickManager.OnCheckStatusUpdateListener {
    /**
     * Friends that passed shows(), in display order; the list is replaced on each load and read by
     * the adapter by position.
     */
    private final List<StaffInfo> friends = new ArrayList<>();
    private RecyclerView.Adapter<CheckableStarContactItemViewHolder> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_contactx_contact_fragment, container, false);
        RecyclerView list = view.findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecyclerView.Adapter<CheckableStarContactItemViewHolder>() {
            @Override
            public CheckableStarContactItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                CheckableStarContactItemViewHolder holder = new CheckableStarContactItemViewHolder(LayoutInflater
                        .from(parent.getContext()).inflate(R.layout.rce_contactx_contact_check_star_staff_item, parent, false));
                holder.setCheckStaffListener(FriendListMultiPickFragment.this);
                return holder;
            }

            @Override
            public void onBindViewHolder(CheckableStarContactItemViewHolder holder, int position) {
                StaffInfo friend = friends.get(position);
                // The check status is looked up at bind time rather than stored per row, so any
                // change in PickManager shows up on the next redraw.
                holder.update(friend, PickManager.getInstance().getStaffCheckStatus(friend.getUserId()));
            }

            @Override
            public int getItemCount() {
                return friends.size();
            }
        };
        list.setAdapter(adapter);
        // Registered only after the adapter exists, because onCheckStatusUpdate uses it;
        // onDestroyView removes the registration again.
        PickManager.getInstance().registerOnCheckStatusUpdateListener(this);
        load();
        return view;
    }

    @Override
    public void onDestroyView() {
        PickManager.getInstance().unRegisterOnCheckStatusUpdateListener(this);
        super.onDestroyView();
    }

    /**
     * Reads the friends again and lists those that shows() lets through.
     */
    protected void load() {
        FriendTask.getInstance().getFriendList(new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> result) {
                // Cleared first so a repeated load replaces the rows rather than appending; an
                // empty result leaves an empty list.
                friends.clear();
                for (StaffInfo friend : result) {
                    if (shows(friend)) {
                        friends.add(friend);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Filter hook for subclasses; the default keeps every friend.
     */
    protected boolean shows(StaffInfo friend) {
        return true;
    }

    @Override
    public void onCheckStaff(String staffId, boolean isCheck, int position) {
        // Only forwards the change, and the position is ignored; the row is redrawn when
        // PickManager calls onCheckStatusUpdate.
        PickManager.getInstance().checkStaff(staffId, isCheck);
    }

    @Override
    public void onCheckStatusUpdate(String memberId) {
        // Rebinds every row, whichever member changed; each rebind reads that row's status anew
        // from PickManager.
        adapter.notifyDataSetChanged();
    }
}
