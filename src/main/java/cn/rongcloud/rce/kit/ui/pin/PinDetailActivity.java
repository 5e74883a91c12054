package cn.rongcloud.rce.kit.ui.pin;

import android.os.Bundle;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.lib.model.PinMessageInfo;
import cn.rongcloud.rce.lib.utils.RceDateUtils;

/**
 * One pin ("messageInfo" extra): creator, send time and content.
 */
public class PinDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_pin_detail);
        PinMessageInfo info = (PinMessageInfo) getIntent().getSerializableExtra("messageInfo");
        ((TextView) findViewById(R.id.tv_pin_message_name)).setText(
                info.getCreatorName() != null ? info.getCreatorName() : info.getCreatorId());
        ((TextView) findViewById(R.id.tv_pin_message_time)).setText(
                RceDateUtils.getConversationFormatDate(info.getSendTime(), this));
        ((TextView) findViewById(R.id.tv_pin_msg_content)).setText(info.getContent());
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_pin_title);
    }
}
