/*
 * Shows the friend list in a plain RecyclerView whose inline adapter binds each StaffInfo with the
 * star-staff row layout. The list starts empty and fills when getFriendList answers on the UI
 * thread. Every row reports taps to the activity, which opens UserDetailActivity for the tapped
 * user id.
 */
package cn.rongcloud.contactx.portal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.Const;
import cn.rongcloud.contact.R;
import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.contactx.portal.viewHolder.StarContactItemViewHolder;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.StaffInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's friends (FriendTask.getFriendList); a tap opens the friend's details.
 */
public class FriendActivity extends BaseActivity implements OnStaffItemClickListener {
    /**
     * Read by the inline adapter for count and binding; only the friend callback adds to it.
     */
    private final List<StaffInfo> friends = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_contactx_contact_fragment);
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        final RecyclerView.Adapter<StarContactItemViewHolder> adapter = new RecyclerView.Adapter<StarContactItemViewHolder>() {
            @Override
            public StarContactItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                StarContactItemViewHolder holder = new StarContactItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.rce_contactx_contact_star_staff_item, parent, false));
                // Every holder sends its taps to this activity's onStaffItemClick.
                holder.setClickListener(FriendActivity.this);
                return holder;
            }

            @Override
            public void onBindViewHolder(StarContactItemViewHolder holder, int position) {
                // Binds straight from the friends list, so the count and the rows always agree.
                holder.update(friends.get(position));
            }

            @Override
            public int getItemCount() {
                return friends.size();
            }
        };
        list.setAdapter(adapter);
        FriendTask.getInstance().getFriendList(new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> result) {
                // Appends rather than replaces; the list is empty before this because no other
                // code fills it.
                friends.addAll(result);
                // Redraws all rows at once, since the whole list arrives in one answer.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        // A fixed title; it does not depend on the loaded friends.
        actionBar.setTitle(R.string.rce_contact_my_friend);
    }

    @Override
    public void onStaffItemClick(String userId) {
        // The user id goes under Const.USER_ID, the same key the organization member screen uses.
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra(Const.USER_ID, userId);
        startActivity(intent);
    }
}
