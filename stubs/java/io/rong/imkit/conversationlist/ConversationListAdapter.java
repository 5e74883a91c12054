// Stands in for the IM SDK's kit: the rows of the conversation list (title, last message, unread count),
// with header views above them; taps go to the app's behaviour listener first.
package io.rong.imkit.conversationlist;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.config.ConversationListBehaviorListener;
import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversationlist.model.BaseUiConversation;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imkit.utils.TextSummary;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class ConversationListAdapter extends RecyclerView.Adapter<ViewHolder> {
    private static final int ROW = -1;
    protected List<BaseUiConversation> mDataList = new ArrayList<>();
    private final List<View> headers = new ArrayList<>();

    public void setDataCollection(List<BaseUiConversation> data) {
        mDataList = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public List<BaseUiConversation> getData() {
        return mDataList;
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return headers.size() + mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < headers.size() ? position : ROW;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType != ROW) {
            View header = headers.get(viewType);
            if (header.getParent() != null) ((ViewGroup) header.getParent()).removeView(header);
            return new ViewHolder(context, header);
        }
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        TextView portrait = new TextView(context);
        portrait.setGravity(Gravity.CENTER);
        portrait.setTextColor(Color.WHITE);
        portrait.setBackgroundColor(0xFF0099FF);
        row.addView(portrait, new LinearLayout.LayoutParams(pad * 4, pad * 4));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        TextView title = new TextView(context);
        title.setTextSize(16);
        title.setTextColor(Color.BLACK);
        TextView summary = new TextView(context);
        summary.setSingleLine();
        summary.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(title);
        texts.addView(summary);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView unread = new TextView(context);
        unread.setTextColor(Color.WHITE);
        unread.setBackgroundColor(Color.RED);
        unread.setPadding(pad / 2, 0, pad / 2, 0);
        row.addView(unread);
        ViewHolder holder = new ViewHolder(context, row);
        holder.itemView.setTag(new TextView[] {portrait, title, summary, unread});
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (position < headers.size()) return;
        final BaseUiConversation ui = mDataList.get(position - headers.size());
        final Conversation conversation = ui.mCore;
        final Context context = holder.getContext();
        TextView[] views = (TextView[]) holder.itemView.getTag();
        String title = title(conversation);
        // The first letter of the title on a plain coloured square stands for the portrait here,
        // while the kit draws the portrait image from the user's or group's info.
        views[0].setText(title.isEmpty() ? "" : title.substring(0, 1));
        views[1].setText(title);
        views[2].setText(conversation.getLatestMessage() != null
                ? TextSummary.of(context, conversation.getLatestMessage())
                : conversation.getSenderUserName());
        views[3].setText(String.valueOf(conversation.getUnreadMessageCount()));
        views[3].setVisibility(conversation.getUnreadMessageCount() > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setBackgroundColor(conversation.isTop() ? 0xFFF0F0F0 : Color.WHITE);
        final ConversationListBehaviorListener listener = RongConfigCenter.conversationListConfig().getBehaviorListener();
        holder.itemView.setOnClickListener(v -> {
            if (listener == null || !listener.onConversationClick(context, v, ui)) {
                RouteUtils.routeToConversationActivity(context, conversation.getConversationType(),
                        conversation.getTargetId());
            }
        });
        holder.itemView.setOnLongClickListener(v -> listener != null && listener.onConversationLongClick(context, v, ui));
        views[0].setOnClickListener(v -> {
            if (listener == null || !listener.onConversationPortraitClick(context, conversation.getConversationType(),
                    conversation.getTargetId())) {
                RouteUtils.routeToConversationActivity(context, conversation.getConversationType(),
                        conversation.getTargetId());
            }
        });
        views[0].setOnLongClickListener(v -> listener != null && listener.onConversationPortraitLongClick(context,
                conversation.getConversationType(), conversation.getTargetId()));
    }

    /** The user's or group's name from the app's providers, else the conversation's title, else its id. */
    static String title(Conversation conversation) {
        String name = null;
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
            name = user == null ? null : user.getName();
        } else if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
            name = group == null ? null : group.getName();
        }
        if (TextUtils.isEmpty(name)) name = conversation.getConversationTitle();
        return TextUtils.isEmpty(name) ? conversation.getTargetId() : name;
    }
}
