/*
 * Fetches the user's saved groups and lists them by name in a ListView built in code; tapping a
 * row opens that group's chat through RongIM. The adapter and the click handler are both set
 * inside the success callback, so until it arrives the screen is empty and taps do nothing.
 */
package cn.rongcloud.contact;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.FavGroupInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups the user saved to the contacts: GroupTask.getFavGroupList. A row opens that group's chat.
 */
public class MyGroupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView listView = new ListView(this);
        setContentView(listView);
        GroupTask.getInstance().getFavGroupList(new SimpleResultCallback<List<FavGroupInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<FavGroupInfo> groups) {
                // names keeps the order of groups, so a row position indexes straight back into
                // groups; a null result gives an empty list.
                List<String> names = new ArrayList<>();
                if (groups != null) {
                    for (FavGroupInfo group : groups) {
                        names.add(group.getName());
                    }
                }
                listView.setAdapter(new ArrayAdapter<>(MyGroupActivity.this, android.R.layout.simple_list_item_1, names));
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    FavGroupInfo group = groups.get(position);
                    // The group's id selects the conversation, and its name is passed as the
                    // title.
                    RongIM.getInstance().startConversation(MyGroupActivity.this, Conversation.ConversationType.GROUP,
                            group.getId(), group.getName());
                });
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_contact_my_group);
    }
}
