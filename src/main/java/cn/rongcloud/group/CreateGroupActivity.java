/*
 * A contact multi-picker whose confirm step turns the picked contacts plus the current user into
 * either a private chat or a new group. With two members it fetches the other person's staff info
 * and opens a private chat titled by alias, or by name when the alias is empty. With three or more
 * it starts the group-info screen by action name and waits for its result, then opens the new
 * group conversation. Over-limit picks show one reused toast, throttled through the shared mToast
 * and time fields.
 */
package cn.rongcloud.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.rongcloud.common.Const;
import cn.rongcloud.contact.R;
import cn.rongcloud.picker.portal.ContactMultiPickActivity;
import cn.rongcloud.rce.kit.ui.IntentRequestCode;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupActivity extends ContactMultiPickActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPickStaffOverMaxLimit(int checkedTotalCount) {
        if (mToast == null) {
            // The toast is built once with 3000 filled into the limit string and kept for later
            // calls, which only re-show it.
            mToast = Toast.makeText(this, String.format(getString(R.string.rce_group_member_maximum), 3000), Toast.LENGTH_SHORT);
            mToast.show();
            time = System.currentTimeMillis();
        } else {
            // show the toast again at most once every 3 seconds
            if (System.currentTimeMillis() - time > 3000L) {
                mToast.show();
                time = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onClickConfirmButton(List<String> pickedContactIds) {
        ArrayList<String> staffIds = new ArrayList<>();
        staffIds.addAll(pickedContactIds);
        // The current user is added only if missing, so picking one other contact gives a list of
        // two, which createGroup treats as a private chat; picking nobody gives a list of one,
        // which createGroup ignores.
        if (!staffIds.contains(IMTask.IMKitApi.getCurrentUserId())) {
            staffIds.add(IMTask.IMKitApi.getCurrentUserId());
        }
        createGroup(staffIds);
    }

    private Toast mToast;
    private long time;

    private void createGroup(ArrayList<String> checkedContacts) {
        if (checkedContacts != null && checkedContacts.size() > 1 ) {
            //单聊：添加了两个联系人  多聊：添加了三个及以上的联系人
            if (checkedContacts.size() == 2) {
                String targetUser = checkedContacts.get(0);
                // Takes whichever of the two entries is not the cached self: for [me, alice] it is
                // alice, and for [alice, me] it stays alice.
                if (targetUser.equals(CacheTask.getInstance().getMyStaffInfo().getUserId())) {
                    targetUser = checkedContacts.get(1);
                }
                UserTask.getInstance().getStaffInfo(targetUser, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo staffInfo) {
                        String title = TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias();
                        IMTask.IMKitApi.startPrivateChat(CreateGroupActivity.this, staffInfo.getUserId(), title);
                        // Finishing happens only inside the success callback; if the lookup does
                        // not succeed, the picker stays open.
                        CreateGroupActivity.this.finish();
                    }
                });
            } else {
                Intent intent = new Intent();
                intent.setAction("cn.rongcloud.rce.kit.ui.group.SetGroupInfoActivity");
                intent.putStringArrayListExtra("groupMembers", checkedContacts);
                // Request code CHAT_GROUP_CREATE must match the check in onActivityResult, which
                // opens the new group conversation.
                startActivityForResult(intent, IntentRequestCode.CHAT_GROUP_CREATE);

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == IntentRequestCode.CHAT_GROUP_CREATE) {
                String targetId = data.getStringExtra(Const.TARGET_ID);
                String name = data.getStringExtra(Const.NAME);
                RongIM.getInstance().startConversation(this, Conversation.ConversationType.GROUP, targetId,  name);
                // finishAffinity also closes the activities below this one in the task, so backing
                // out of the group conversation does not return to the picker.
                finishAffinity();
                finish();
            } else {
                // Every other request code, and every non-OK result, goes to the parent picker's
                // handling.
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
