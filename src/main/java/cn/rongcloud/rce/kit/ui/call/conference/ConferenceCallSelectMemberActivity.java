/*
 * Before the base list screen builds, the intent is rewritten so the base screen gets the group
 * from Const.GROUP_ID as its target and opens in select mode. The option button is then swapped
 * for a confirm label. The base list asks getGroupMemberCheckStatus for each row's tick and
 * reports taps to onGroupMemberItemCheck. Both read or write pickedIds, the only state here, which
 * confirm finally hands to CallContext.
 */
package cn.rongcloud.rce.kit.ui.call.conference;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.group.search.activities.GroupMemberListActivity;
import cn.rongcloud.picker.organization.CheckStatus;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.call.CallContext;
import cn.rongcloud.rce.kit.ui.util.Const;

import java.util.ArrayList;

/**
 * Picks who joins a group call: the members of group Const.GROUP_ID in select mode (the user is left out),
 * ticked by tapping, also in the search results. Confirm starts the call with the picked members, a video call
 * when Const.FROM_WHERE is Const.FROM_PLUGIN_VIDEO, else a voice call.
 */
public class ConferenceCallSelectMemberActivity extends GroupMemberListActivity {

    /**
     * Ticked member ids in the order they were ticked. Each id appears at most once, because
     * onGroupMemberItemCheck always removes before it adds.
     */
    private final ArrayList<String> pickedIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate so the extras are already in the intent when the base
        // screen starts.
        getIntent().putExtra(cn.rongcloud.common.Const.TARGET_ID, getIntent().getStringExtra(Const.GROUP_ID))
                .putExtra(cn.rongcloud.common.Const.IS_SELECT, true);
        super.onCreate(savedInstanceState);
        actionBar.setOptionVisible(View.GONE);
        TextView confirm = findViewById(R.id.tv_right_title);
        confirm.setText(R.string.rce_confirm);
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(v -> startCall());
    }

    @Override
    public CheckStatus getGroupMemberCheckStatus(String memberId) {
        // Each row's tick is derived from pickedIds on every draw, so it stays right when rows are
        // recycled or filtered.
        return pickedIds.contains(memberId) ? CheckStatus.CHECKED : CheckStatus.UN_CHECKED;
    }

    @Override
    public void onGroupMemberItemCheck(String memberId, boolean isCheck) {
        // Removing first keeps duplicates out: ticking a member already picked still leaves one
        // entry, and unticking a member never picked changes nothing.
        pickedIds.remove(memberId);
        if (isCheck) {
            pickedIds.add(memberId);
        }
        // Redraws the rows so every visible tick matches pickedIds again.
        notifyDateSetChanged();
    }

    private void startCall() {
        // With nobody ticked, confirm does nothing and the screen stays open.
        if (pickedIds.isEmpty()) {
            return;
        }
        // A missing extra defaults to FROM_PLUGIN_AUDIO, so only an explicit FROM_PLUGIN_VIDEO
        // gives a video call.
        boolean video = getIntent().getIntExtra(Const.FROM_WHERE, Const.FROM_PLUGIN_AUDIO) == Const.FROM_PLUGIN_VIDEO;
        CallContext.startGroupCall(this, getTargetId(), pickedIds, video);
        finish();
    }
}
