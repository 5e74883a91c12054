/*
 * Shows the join requests in a RecyclerView built in code, each bound through CommonRvAdapter to
 * the approval row layout. On creation it clears the approval unread count without awaiting a
 * result, then fetches the list, which replaces the rows when it answers. Agree and reject call
 * groupJoinApproveOperation. On success the request's status is set to the operation's value
 * locally and the list redraws; on failure the error message is shown as a toast.
 */
package cn.rongcloud.group;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.contact.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.GroupJoinApprovalInfo;
import cn.rongcloud.rce.lib.utils.RceDateUtils;

import com.bit.adapter.rvadapter.CommonRvAdapter;
import com.bit.adapter.rvadapter.ViewHolderRv;

import java.util.ArrayList;
import java.util.List;

/**
 * The group join requests that the user manages, opened from the approval robot's chat (extra
 * "targetId", the robot's id). Pending rows offer agree and reject; a handled row shows its state.
 * Opening the list clears the requests' unread count and the robot chat's unread messages.
 */
public class GroupJoinApprovalListActivity extends BaseActivity {

    /**
     * Changed only in place, always followed by notifyDataSetChanged.
     */
    private final List<GroupJoinApprovalInfo> requests = new ArrayList<>();
    private CommonRvAdapter<GroupJoinApprovalInfo> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonRvAdapter<GroupJoinApprovalInfo>(this, R.layout.rce_item_group_join_approval, requests) {
            @Override
            public void convert(ViewHolderRv holder, GroupJoinApprovalInfo info, int position) {
                bind(holder.itemView, info);
            }
        };
        list.setAdapter(adapter);
        setContentView(list);

        // With a null callback the clearing is not awaited, so the list loads whether or not it
        // succeeds.
        GroupTask.getInstance().clearApprovalUnreadCount(null);
        GroupTask.getInstance().getGroupJoinApprovalList(new SimpleResultCallback<List<GroupJoinApprovalInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<GroupJoinApprovalInfo> result) {
                requests.clear();
                // A null result leaves the list empty instead of failing.
                if (result != null) {
                    requests.addAll(result);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void bind(View row, final GroupJoinApprovalInfo info) {
        ((TextView) row.findViewById(R.id.tv_approval_name)).setText(info.getReceiverName());
        ((TextView) row.findViewById(R.id.tv_approval_info)).setText(
                getString(R.string.rce_group_join_invited_by, info.getRequesterName(), info.getGroupName()));
        ((TextView) row.findViewById(R.id.tv_approval_time)).setText(
                RceDateUtils.getConversationFormatDate(info.getUpdateDt(), this));
        // Status 0 counts as pending: only then are agree and reject shown, and the status text is
        // hidden.
        boolean pending = info.getStatus() == 0;
        row.findViewById(R.id.tv_approval_agree).setVisibility(pending ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.tv_approval_reject).setVisibility(pending ? View.VISIBLE : View.GONE);
        TextView status = row.findViewById(R.id.tv_approval_status);
        status.setVisibility(pending ? View.GONE : View.VISIBLE);
        // Any handled status other than PASS's value shows the rejected text.
        status.setText(info.getStatus() == GroupTask.GroupApproveOperation.PASS.getValue()
                ? R.string.rce_group_join_agreed : R.string.rce_group_join_rejected);
        // Listeners are set on every bind because rows are reused and must act on the request
        // bound now.
        row.findViewById(R.id.tv_approval_agree).setOnClickListener(v -> handle(info, GroupTask.GroupApproveOperation.PASS));
        row.findViewById(R.id.tv_approval_reject).setOnClickListener(v -> handle(info, GroupTask.GroupApproveOperation.REMOVE));
    }

    private void handle(final GroupJoinApprovalInfo info, final GroupTask.GroupApproveOperation operation) {
        // The request is identified by its group id and its receiver id.
        GroupTask.getInstance().groupJoinApproveOperation(info.getGroupId(), info.getReceiverId(), operation,
                new BooleanResultCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        // Writes the operation's value into the local request so the row turns
                        // handled without a reload; after PASS, the buttons hide and the agreed
                        // text shows.
                        info.setStatus(operation.getValue());
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFalseOnUiThread(RceErrorCode errorCode) {
                        // The row stays pending, so the user can try again.
                        ToastUtil.showToast(errorCode.getMessage());
                    }
                });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_group_join_approval_title);
    }
}
