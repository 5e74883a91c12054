/*
 * Screen for writing and sending a pin. The content field is length-limited, and tapping the
 * receivers text opens the member picker with the current receiverIds. onActivityResult replaces
 * receiverIds with the picked ids and shows their count, and send() passes content and receivers
 * to PinTask. receiverIds is the state shared between the picker round trip and send. On success
 * the new pin's uid is posted on the EventBus so listeners such as the pin list can fetch it, and
 * the screen closes.
 */
package cn.rongcloud.rce.kit.ui.pin;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.rongcloud.common.router.RouterFactory;
import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.lib.PinTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.event.PinEvent;
import cn.rongcloud.rce.lib.model.PinMessageInfo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Creating a pin: its content, the receivers picked in the pin member picker, and sending. The new
 * pin is announced with a PinMessageInfoEvent, so an open pin list shows it.
 */
public class PinCreateActivity extends BaseActivity {

    private EditText contentEdit;
    private TextView receiversText;
    /**
     * Starts as an empty list, not null, so the picker and createPin get a list even if the picker
     * is never opened.
     */
    private ArrayList<String> receiverIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_pin_create);
        contentEdit = findViewById(R.id.et_pin_content);
        // The LengthFilter stops typing or pasting past the router's maximum character count, so
        // send() does not need a length check.
        contentEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(RouterFactory.PIN_CONTENT_MAX_CHARACTER_COUNT)});
        receiversText = findViewById(R.id.tv_pin_receivers);
        // The picker's answer comes back through onActivityResult under REQUEST_SELECT_RECEIPT,
        // which is the only request code that handler acts on.
        receiversText.setOnClickListener(v -> RouterFactory.getInstance().startPickActivityForResult(this,
                RouterFactory.PIN_ADD_MEMBER_SELECT, RouterFactory.REQUEST_SELECT_RECEIPT, receiverIds, null,
                RouterFactory.PIN_MAX_SELECT_NUMBER, RouterFactory.FLAG_SELF_UNCHECKABLE_AND_NOT_INCLUDE,
                RouterFactory.INTENT_FLAG_FOR_PIN_RECEIVER_LIST));
        findViewById(R.id.btn_pin_send).setOnClickListener(v -> send());
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_pin_create_title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results are ignored, so the previous receivers stay in place.
        if (requestCode == RouterFactory.REQUEST_SELECT_RECEIPT && resultCode == RESULT_OK && data != null) {
            // The list is replaced, not merged, so the picker's result is the complete new
            // selection.
            receiverIds = data.getStringArrayListExtra(RouterFactory.PICKED_IDS);
            receiversText.setText(getString(R.string.rce_pin_receiver_count, receiverIds.size()));
        }
    }

    private void send() {
        String content = contentEdit.getText().toString();
        // Only the emptiness check uses the trimmed text, and content made only of spaces is
        // rejected. The content itself is sent untrimmed, so its surrounding spaces and line
        // breaks are kept.
        if (TextUtils.isEmpty(content.trim())) {
            ToastUtil.showToast(R.string.rce_pin_content_empty);
            return;
        }
        PinTask.getInstance().createPin(content, receiverIds, new SimpleResultCallback<PinMessageInfo>() {
            @Override
            public void onSuccessOnUiThread(PinMessageInfo pin) {
                // Only the uid is posted; subscribers fetch the full pin themselves, as
                // PinFragment does from the server.
                EventBus.getDefault().post(new PinEvent.PinMessageInfoEvent(pin.getUid()));
                finish();
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                ToastUtil.showToast(errorCode.getMessage());
            }
        });
    }
}
