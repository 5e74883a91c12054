// Stands in for the IM SDK's kit: the conversation screen: its messages (one line each), a text input with the "+" plugin panel, a long press starting multi-select with the
// registered actions, and a settings entry that opens the app's chat settings by intent action.
package io.rong.imkit.conversation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.IMCenter;
import io.rong.imkit.R;
import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.messgelist.viewmodel.MessageViewModel;
import io.rong.imkit.feature.forward.IClickActions;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imkit.utils.TextSummary;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment {
    /** Opens the app's chat settings; extras RouteUtils.CONVERSATION_TYPE (int value) and RouteUtils.TARGET_ID. */
    public static final String ACTION_CONVERSATION_SETTINGS = "io.rong.imkit.intent.action.CONVERSATION_SETTINGS";

    private Conversation.ConversationType type;
    private String targetId;
    private MessageViewModel viewModel;
    private RongExtension extension;
    private LinearLayout selectBar;
    private final MessageAdapter adapter = new MessageAdapter();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        type = Conversation.ConversationType.setValue(requireArguments().getInt(RouteUtils.CONVERSATION_TYPE));
        targetId = requireArguments().getString(RouteUtils.TARGET_ID);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout top = new LinearLayout(context);
        top.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setId(R.id.rc_title);
        title.setTextSize(18);
        title.setText(title());
        top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView settings = new TextView(context);
        settings.setId(R.id.rc_settings);
        settings.setText(R.string.rc_settings);
        settings.setOnClickListener(v -> startActivity(new Intent(ACTION_CONVERSATION_SETTINGS)
                .setPackage(context.getPackageName())
                .putExtra(RouteUtils.CONVERSATION_TYPE, type.getValue())
                .putExtra(RouteUtils.TARGET_ID, targetId)));
        top.addView(settings);
        root.addView(top);
        RecyclerView list = new RecyclerView(context);
        list.setId(R.id.rc_message_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        selectBar = new LinearLayout(context);
        selectBar.setId(R.id.rc_multi_select_bar);
        selectBar.setPadding(pad, pad, pad, pad);
        selectBar.setVisibility(View.GONE);
        root.addView(selectBar);
        extension = new RongExtension(context);
        extension.setId(R.id.rc_extension);
        extension.bindToConversation(this, type, targetId, v -> sendText());
        root.addView(extension);

        viewModel = new ViewModelProvider(this).get(MessageViewModel.class);
        viewModel.bindConversation(type, targetId);
        viewModel.getUiMessageLiveData().observe(getViewLifecycleOwner(), messages -> {
            // The store reloads also when user or group info arrives: the title takes the name then.
            title.setText(title());
            adapter.data = messages;
            adapter.notifyDataSetChanged();
            list.scrollToPosition(messages.size() - 1);
            showActions();
        });
        viewModel.getEditStatusLiveData().observe(getViewLifecycleOwner(), edit -> {
            selectBar.setVisibility(edit ? View.VISIBLE : View.GONE);
            extension.setVisibility(edit ? View.GONE : View.VISIBLE);
            adapter.notifyDataSetChanged();
            showActions();
        });
        return root;
    }

    private String title() {
        String name = null;
        if (type == Conversation.ConversationType.GROUP) {
            io.rong.imlib.model.Group group = RongUserInfoManager.getInstance().getGroupInfo(targetId);
            name = group == null ? null : group.getName();
        } else {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(targetId);
            name = user == null ? null : user.getName();
        }
        return TextUtils.isEmpty(name) ? targetId : name;
    }

    private void sendText() {
        String text = extension.getInputEditText().getText().toString();
        if (text.trim().isEmpty()) return;
        IMCenter.getInstance().sendMessage(Message.obtain(targetId, type, TextMessage.obtain(text)), null, null, null);
        extension.getInputEditText().setText("");
    }

    /** The multi-select bar: the registered actions that no selected message filters out, and cancel. */
    private void showActions() {
        selectBar.removeAllViews();
        List<UiMessage> selected = viewModel.getSelectedUiMessages();
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (final IClickActions action : RongConfigCenter.conversationConfig().getMoreClickActions()) {
            boolean filtered = false;
            for (UiMessage message : selected) filtered |= action.filter(message);
            if (filtered) continue;
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(action.obtainDrawable(getContext()));
            icon.setOnClickListener(v -> action.onClick(this));
            selectBar.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
        TextView cancel = new TextView(getContext());
        cancel.setText(android.R.string.cancel);
        cancel.setGravity(Gravity.CENTER_VERTICAL);
        cancel.setOnClickListener(v -> viewModel.quitEditMode());
        selectBar.addView(cancel, new LinearLayout.LayoutParams(0, size, 1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        extension.onActivityResult(requestCode, resultCode, data);
        if (Boolean.TRUE.equals(viewModel.getEditStatusLiveData().getValue())) viewModel.quitEditMode();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        extension.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    private static class RowHolder extends ViewHolder {
        final TextView sender;
        final TextView content;

        RowHolder(Context context, LinearLayout row, TextView sender, TextView content) {
            super(context, row);
            this.sender = sender;
            this.content = content;
        }
    }

    private class MessageAdapter extends RecyclerView.Adapter<RowHolder> {
        List<UiMessage> data = new ArrayList<>();

        @Override
        public int getItemCount() {
            return data.size();
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView sender = new TextView(context);
            sender.setTextSize(12);
            row.addView(sender);
            TextView content = new TextView(context);
            row.addView(content);
            return new RowHolder(context, row, sender, content);
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            UiMessage ui = data.get(position);
            Message message = ui.getMessage();
            boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;
            UserInfo user = message.getSenderUserId() == null ? null
                    : RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
            holder.sender.setText(user != null && user.getName() != null ? user.getName() : message.getSenderUserId());
            ((LinearLayout) holder.itemView).setGravity(sent ? Gravity.END : Gravity.START);
            holder.itemView.setBackgroundColor(ui.isSelected() ? 0xFFDDEEFF : Color.TRANSPARENT);
            // Each message shows only as one text summary in this stub, whereas the IM SDK's
            // conversation screen draws each message type with its own item template.
            holder.content.setText(TextSummary.of(holder.getContext(), message.getContent()));
            holder.itemView.setOnClickListener(v -> onViewClick(ui));
            holder.itemView.setOnLongClickListener(v -> onViewLongClick(ui));
        }

        /** In multi-select a tap toggles the row's selection. */
        private void onViewClick(UiMessage data) {
            if (Boolean.TRUE.equals(viewModel.getEditStatusLiveData().getValue())) {
                data.setSelected(!data.isSelected());
                notifyDataSetChanged();
                showActions();
            }
        }

        /** A long press starts multi-select with this message selected. */
        private boolean onViewLongClick(UiMessage data) {
            if (!Boolean.TRUE.equals(viewModel.getEditStatusLiveData().getValue())) viewModel.enterEditState(data);
            return true;
        }
    }
}
