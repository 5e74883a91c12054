/*
 * Gathers the messages to forward from the intent and loads the private and group conversations
 * through IMTask. These are listed with ShareAdapter inside the conversation-list layout. A tap
 * sends each gathered message's content to the tapped conversation and ends the screen; a long tap
 * does nothing. Nothing is listed until the conversation query answers, and an error leaves the
 * screen blank.
 */
package cn.rongcloud.rce.kit.ui.forward;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.share.ShareAdapter;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.lib.IMTask;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the conversation that messages are forwarded to: the selected messages of a chat
 * (ForwardConst.FORWARD_MESSAGE_LIST) or one message of the team screen ("message"). Each is sent
 * there one by one, then the screen closes with RESULT_OK.
 */
public class ForwardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_fragment_conversation_list_extension);
        // Filled once here and read later by the click callback. The list extra wins when both
        // extras are present. With neither, the list stays empty, so a tap just closes with
        // RESULT_OK.
        final ArrayList<Message> messages = new ArrayList<>();
        if (getIntent().hasExtra(ForwardConst.FORWARD_MESSAGE_LIST)) {
            messages.addAll(getIntent().<Message>getParcelableArrayListExtra(ForwardConst.FORWARD_MESSAGE_LIST));
        } else if (getIntent().hasExtra("message")) {
            messages.add((Message) getIntent().getParcelableExtra("message"));
        }
        IMTask.IMLibApi.getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(final List<Conversation> conversations) {
                // The empty-state layout shows only when there is no conversation to pick.
                findViewById(R.id.rc_conversation_list_empty_layout)
                        .setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
                ShareAdapter adapter = new ShareAdapter(conversations, ForwardActivity.this);
                adapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Indexes the list given to onSuccess, the same one the adapter was built
                        // on, so positions line up.
                        Conversation target = conversations.get(position);
                        for (Message message : messages) {
                            // Only the content is passed on, as a new message from this user.
                            // Sends go out in list order without waiting for results, and the
                            // screen ends right after the loop either way.
                            IMTask.IMKitApi.sendMessage(target.getConversationType(), target.getTargetId(),
                                    message.getContent(), null, null, null);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                });
                RecyclerView list = findViewById(R.id.rce_share_rv);
                list.setLayoutManager(new LinearLayoutManager(ForwardActivity.this));
                list.setAdapter(adapter);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_forward_title);
    }
}
