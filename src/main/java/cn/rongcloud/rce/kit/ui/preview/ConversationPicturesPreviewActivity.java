/*
 * Lists the image messages of one conversation as pictures in a vertical scroll view built in
 * code. The conversation type and target id come from the intent, and history is requested for the
 * image message type only. Each returned message's thumbnail URI becomes a full-width ImageView
 * 200 dp tall, added in the order the messages arrive.
 */
package cn.rongcloud.rce.kit.ui.preview;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.lib.IMTask;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.util.List;

/**
 * The pictures sent in one conversation (extras "conversation_type" int, "target_id"), newest first.
 */
public class ConversationPicturesPreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        final LinearLayout pictures = new LinearLayout(this);
        pictures.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pictures);
        setContentView(scroll);
        // The int extra is mapped back to a ConversationType; a missing extra is read as 0.
        Conversation.ConversationType type =
                Conversation.ConversationType.setValue(getIntent().getIntExtra("conversation_type", 0));
        // A count of Integer.MAX_VALUE asks for all stored image messages in one call, not a page
        // of them.
        IMTask.IMLibApi.getHistoryMessages(type, getIntent().getStringExtra("target_id"), "RC:ImgMsg", -1,
                Integer.MAX_VALUE, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        // This converts 200 dp to pixels: on a screen of density 3.0 the size is
                        // 600 px, and the cast drops any fraction.
                        int size = (int) (200 * getResources().getDisplayMetrics().density);
                        for (Message message : messages) {
                            ImageView picture = new ImageView(ConversationPicturesPreviewActivity.this);
                            // The cast to ImageMessage holds because the query asked only for
                            // RC:ImgMsg messages.
                            picture.setImageURI(((ImageMessage) message.getContent()).getThumUri());
                            pictures.addView(picture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_chat_images);
    }
}
