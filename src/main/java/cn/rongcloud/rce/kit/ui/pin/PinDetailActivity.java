/*
 * Displays one pin passed as a serialized PinMessageInfo extra. onCreate fills the fixed header
 * views, then builds the attachment and receiver lists with addRow. addRow creates a TextView and
 * appends it to the given LinearLayout. Attachment rows are coloured and open PinMFAActivity with
 * the attachment's name and URL; receiver rows only show text.
 */
package cn.rongcloud.rce.kit.ui.pin;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.lib.model.PinMessageInfo;
import cn.rongcloud.rce.lib.utils.RceDateUtils;

/**
 * One pin ("messageInfo" extra): creator, send time, content, its attachments (a tap plays one in
 * PinMFAActivity) and its receivers with their confirmed state.
 */
public class PinDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_pin_detail);
        // Callers must supply the messageInfo extra, because every following line uses info. When
        // the pin has no creator name, the creator id is shown instead.
        PinMessageInfo info = (PinMessageInfo) getIntent().getSerializableExtra("messageInfo");
        ((TextView) findViewById(R.id.tv_pin_message_name)).setText(
                info.getCreatorName() != null ? info.getCreatorName() : info.getCreatorId());
        ((TextView) findViewById(R.id.tv_pin_message_time)).setText(
                RceDateUtils.getConversationFormatDate(info.getSendTime(), this));
        ((TextView) findViewById(R.id.tv_pin_msg_content)).setText(info.getContent());
        // A null attachment or receiver list is skipped and leaves its section empty, the same as
        // an empty list.
        if (info.getAttachments() != null) {
            for (PinMessageInfo.Attachment attachment : info.getAttachments()) {
                TextView row = addRow(R.id.ll_pin_attachments, attachment.getName());
                row.setTextColor(getResources().getColor(R.color.color_primary));
                // Each listener captures its own loop variable, so each row opens the attachment
                // it shows.
                row.setOnClickListener(v -> startActivity(new Intent(this, PinMFAActivity.class)
                        .putExtra("title", attachment.getName()).putExtra("url", attachment.getUrl())));
            }
        }
        if (info.getReceivers() != null) {
            for (PinMessageInfo.Receiver receiver : info.getReceivers()) {
                // Each receiver becomes one row: its name plus the confirmed or unconfirmed label,
                // formatted through rce_pin_receiver_state.
                addRow(R.id.ll_pin_receivers, getString(R.string.rce_pin_receiver_state, receiver.getName(),
                        getString(receiver.getConfirmed() ? R.string.rce_pin_confirmed : R.string.rce_pin_unconfirmed)));
            }
        }
    }

    /**
     * Returns the new row so the caller can style it further or make it clickable, as the
     * attachment loop does.
     */
    private TextView addRow(int listId, String text) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextSize(15);
        row.setPadding(0, 12, 0, 12);
        ((LinearLayout) findViewById(listId)).addView(row);
        return row;
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_pin_title);
    }
}
