/*
 * Adapter over a caller's list of conversations, each row showing a portrait and a title. The
 * title falls back from the conversation's own title to the chat kit's cached group or user name,
 * then to the target id. Taps and long taps go to one listener with the row's current adapter
 * position, which the caller maps back to its list. refresh swaps the whole list; refreshItem
 * redraws one row found by equality.
 */
package cn.rongcloud.rce.kit.share;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.lib.glide.RceGlideManager;

import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.List;

/**
 * Rows of the conversations a shared item or forwarded messages can go to: portrait and title.
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.Holder> {
    /**
     * Held by reference, so the caller's later changes show after a notify call; it must not be
     * null, since getItemCount calls size on it.
     */
    private List<Conversation> conversations;
    private final Activity activity;
    private OnItemClickListener listener;

    public ShareAdapter(List<Conversation> conversations, Activity activity) {
        this.conversations = conversations;
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void refresh(List<Conversation> conversations) {
        this.conversations = conversations;
        notifyDataSetChanged();
    }

    public void refreshItem(Conversation conversation) {
        // indexOf finds the row through Conversation's equals; a conversation not in the list is
        // ignored.
        int position = conversations.indexOf(conversation);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.rce_item_share_conversation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        Conversation conversation = conversations.get(position);
        String title = conversation.getConversationTitle();
        // Untitled rows show the kit's cached name of the user or group, else the id.
        if (TextUtils.isEmpty(title) && conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
            // A null result from the cache leaves title null, which falls through to the target id
            // below.
            title = group == null ? null : group.getName();
        } else if (TextUtils.isEmpty(title)) {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
            title = user == null ? null : user.getName();
        }
        // E.g. an untitled private chat with target u1 whose user is not cached shows "u1".
        holder.name.setText(TextUtils.isEmpty(title) ? conversation.getTargetId() : title);
        RceGlideManager.getInstance().loadPortrait(conversation.getPortraitUrl(), holder.portrait, R.drawable.rc_default_portrait);
        // Listeners are created on each bind and read holder.getAdapterPosition at click time, so
        // a row that moved since binding reports its current index; during a pending layout this
        // can be RecyclerView.NO_POSITION (-1).
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after binding still
                // receives clicks.
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Long clicks are always consumed, even with no listener, so no ordinary click
                // follows them.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView portrait;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            portrait = itemView.findViewById(R.id.rce_share_portrait);
            name = itemView.findViewById(R.id.rce_share_name);
        }
    }
}
