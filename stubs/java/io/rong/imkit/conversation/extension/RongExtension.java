// Stands in for the IM SDK's kit: the input bar of the conversation screen (text field, send, "+" panel with
// the app's plugins).
package io.rong.imkit.conversation.extension;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imkit.conversation.extension.component.plugin.IPluginRequestPermissionResultCallback;
import io.rong.imlib.model.Conversation;

public class RongExtension extends LinearLayout {
    private Fragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private List<IPluginModule> plugins;
    private IPluginModule permissionPlugin;
    private final EditText input;
    private final Button send;
    private final Button more;
    private final LinearLayout pluginPanel;

    public RongExtension(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(context);
        input.setId(R.id.rc_edit_text);
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        more = new Button(context);
        more.setId(R.id.rc_plugin_toggle);
        more.setText("+");
        bar.addView(more);
        send = new Button(context);
        send.setId(R.id.rc_send_toggle);
        send.setText(R.string.rc_send);
        bar.addView(send);
        addView(bar);
        pluginPanel = new LinearLayout(context);
        pluginPanel.setVisibility(GONE);
        addView(pluginPanel);
        more.setOnClickListener(v -> pluginPanel.setVisibility(pluginPanel.getVisibility() == VISIBLE ? GONE : VISIBLE));
    }

    /** Shows the plugins the app's extension config gives for this conversation. */
    public void bindToConversation(Fragment fragment, Conversation.ConversationType type, String targetId,
            OnClickListener onSend) {
        this.fragment = fragment;
        this.conversationType = type;
        this.targetId = targetId;
        send.setOnClickListener(onSend);
        plugins = RongExtensionManager.getInstance().getExtensionConfig().getPluginModules(type, targetId);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < plugins.size(); i++) {
            final IPluginModule plugin = plugins.get(i);
            final int index = i;
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(pad, pad, pad, pad);
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(plugin.obtainDrawable(getContext()));
            item.addView(icon, new LayoutParams(pad * 6, pad * 6));
            TextView title = new TextView(getContext());
            title.setText(plugin.obtainTitle(getContext()));
            item.addView(title);
            item.setOnClickListener(v -> plugin.onClick(fragment, this, index));
            pluginPanel.addView(item);
        }
    }

    public EditText getInputEditText() {
        return input;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void requestPermissionForPluginResult(String[] permissions, int requestCode, IPluginModule plugin) {
        permissionPlugin = plugin;
        fragment.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionPlugin instanceof IPluginRequestPermissionResultCallback) {
            ((IPluginRequestPermissionResultCallback) permissionPlugin)
                    .onRequestPermissionResult(fragment, this, requestCode, permissions, grantResults);
        }
        permissionPlugin = null;
    }

    /**
     * Passes each result to every plugin with its request code unchanged, unlike the kit, which
     * routes a result only to the plugin that started the request.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IPluginModule plugin : plugins) plugin.onActivityResult(requestCode, resultCode, data);
    }
}
