/*
 * Builds a bare ListView in code and asks IMTask for the conversation's file messages. Only their
 * names are shown, in the platform's one-line list row. An error leaves the list empty, and rows
 * have no click handling.
 */
package cn.rongcloud.rce.kit.ui.file;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.lib.IMTask;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The files sent in one conversation (extras Const.CONVERSATION_TYPE int, Const.TARGET_ID), newest first.
 */
public class FileListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView list = new ListView(this);
        setContentView(list);
        // A missing extra defaults to 0, which ConversationType.setValue turns into a conversation
        // type.
        Conversation.ConversationType type =
                Conversation.ConversationType.setValue(getIntent().getIntExtra(Const.CONVERSATION_TYPE, 0));
        // The object name RC:FileMsg limits the history to file messages. Integer.MAX_VALUE as the
        // count sets no practical cap on how many are returned.
        IMTask.IMLibApi.getHistoryMessages(type, getIntent().getStringExtra(Const.TARGET_ID), "RC:FileMsg", -1,
                Integer.MAX_VALUE, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        List<String> names = new ArrayList<>();
                        for (Message message : messages) {
                            // The cast relies on the query having asked only for RC:FileMsg
                            // content. Each row shows the file name alone, with no size or sender.
                            names.add(((FileMessage) message.getContent()).getName());
                        }
                        // The adapter is built once, from the full reply; there is no paging or
                        // later reload.
                        list.setAdapter(new ArrayAdapter<>(FileListActivity.this,
                                android.R.layout.simple_list_item_1, names));
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_chat_files);
    }
}
