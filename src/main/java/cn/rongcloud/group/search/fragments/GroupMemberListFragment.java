/*
 * Shows group members in a RecyclerView it builds itself, with each row's title taken from alias,
 * nickname or name, a manager badge, and a check box visible only in select mode. The owner sets
 * the providers, listeners, select mode and group info, then pushes members through onDataReady;
 * the adapter draws whatever is in shown. Check state is not kept here: each bind asks the status
 * provider and a tap only reports to a listener, so the owner must call notifyDataSetChanged to
 * see a change drawn.
 */
package cn.rongcloud.group.search.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.group.search.interfaces.GroupMemberCheckStatusProvider;
import cn.rongcloud.group.search.interfaces.OnGroupMemberItemCheckListener;
import cn.rongcloud.group.search.interfaces.OnGroupMemberItemClickListener;
import cn.rongcloud.picker.organization.CheckStatus;
import cn.rongcloud.rce.lib.glide.RceGlideManager;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.searchx.common.ActionBarTitleProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a group, manager marked. In select mode a row tap toggles its check, otherwise it
 * reports a click.
 */
public class GroupMemberListFragment extends Fragment implements ActionBarTitleProvider {

    /**
     * The rows currently drawn; protected so a subclass can refill it with a filtered subset
     * before calling notifyDataSetChanged.
     */
    protected final List<GroupMemberInfo> shown = new ArrayList<>();
    private GroupMemberCheckStatusProvider checkStatusProvider;
    private OnGroupMemberItemCheckListener checkListener;
    private OnGroupMemberItemClickListener clickListener;
    private boolean selectMode;
    private GroupInfo groupInfo;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row; its
            // views are looked up again on every bind rather than cached.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rce_group_member_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            GroupMemberInfo member = shown.get(position);
            // Takes the first non-empty of alias, nickname and name: an empty alias with nickname
            // "Ann" shows "Ann".
            String name = !TextUtils.isEmpty(member.getAlias()) ? member.getAlias()
                    : !TextUtils.isEmpty(member.getNickName()) ? member.getNickName() : member.getName();
            ((TextView) holder.itemView.findViewById(R.id.rce_title)).setText(name);
            // With no group info set, no row gets the badge; getMemberId must be non-null or
            // equals throws.
            boolean manager = groupInfo != null && member.getMemberId().equals(groupInfo.getManagerId());
            holder.itemView.findViewById(R.id.rce_manager).setVisibility(manager ? View.VISIBLE : View.GONE);
            RceGlideManager.getInstance().loadPortrait(member.getPortraitUrl(),
                    (ImageView) holder.itemView.findViewById(R.id.rce_portrait), R.drawable.rc_default_portrait);
            // With no provider, status is null, which draws the unchecked image.
            CheckStatus status = checkStatusProvider == null ? null : checkStatusProvider.getGroupMemberCheckStatus(member.getMemberId());
            ImageView check = holder.itemView.findViewById(R.id.rce_checkbox);
            check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            check.setImageResource(status == CheckStatus.CHECKED ? R.drawable.rce_team_apply_check_select : R.drawable.rce_team_apply_check);
            holder.itemView.setOnClickListener(v -> {
                if (selectMode) {
                    if (checkListener != null) {
                        // status is the value captured at bind time, so any state other than
                        // CHECKED, PART_CHECKED included, asks to check; until the owner rebinds,
                        // repeated taps send the same value.
                        checkListener.onGroupMemberItemCheck(member.getMemberId(), status != CheckStatus.CHECKED);
                    }
                } else if (clickListener != null) {
                    clickListener.onGroupMemberItemClick(member.getMemberId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        return list;
    }

    public void setGroupMemberCheckStatusProvider(GroupMemberCheckStatusProvider provider) {
        this.checkStatusProvider = provider;
    }

    public void setOnGroupMemberItemCheckListener(OnGroupMemberItemCheckListener listener) {
        this.checkListener = listener;
    }

    public void setOnGroupMemberItemClickListener(OnGroupMemberItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Takes effect on the next bind; call notifyDataSetChanged if rows are already shown.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    /**
     * Replaces the whole list; the search subclass overrides this to keep a full copy and filter
     * it.
     */
    public void onDataReady(List<GroupMemberInfo> members) {
        shown.clear();
        shown.addAll(members);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getTitle() {
        // getString needs the fragment to be attached to a context.
        return getString(R.string.rce_group_member_list_title);
    }
}
