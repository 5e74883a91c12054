/*
 * Shows the contact portal inside ContactMultiPickActivity and routes row taps back to it:
 * department, other-company and friend taps call the activity, which stacks the next list. Staff
 * check toggles go to the PickManager singleton. The fragment also listens to PickManager and
 * rebinds the whole list on each check change. It subscribes on EventBus for a sticky
 * forward-message event whose messages are passed on when the group row opens group selection.
 * Both registrations are made in onCreateView and undone in onDestroyView.
 */
package cn.rongcloud.picker.portal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.AddTeamActivity;
import cn.rongcloud.common.router.From;
import cn.rongcloud.contact.MyGroupActivity;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.portal.BaseContactAdapter;
import cn.rongcloud.contactx.portal.BaseContactFragment;
import cn.rongcloud.contactx.portal.OnMyFriendItemClickListener;
import cn.rongcloud.contactx.portal.OnMyGroupItemClickListener;
import cn.rongcloud.contactx.portal.OnMyTeamItemClickListener;
import cn.rongcloud.contactx.portal.OnOtherCompanyItemClickListener;
import cn.rongcloud.picker.OnCheckStaffItemListener;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.rce.lib.event.Event;

import io.rong.imlib.model.Message;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactMultiPickFragment extends BaseContactFragment implements OnOrganizationItemClickListener, OnOtherCompanyItemClickListener, OnMyFriendItemClickListener, OnCheckStaffItemListener, OnMyGroupItemClickListener, PickManager.OnCheckStatusUpdateListener, OnMyTeamItemClickListener {

    /**
     * Origin code taken from the arguments; it stays 0 when there are none.
     */
    private int from;
    private Message forwardMessage;
    /**
     * Starts empty, so the group-picker intent has a list even if no event arrived; the event
     * replaces it with whatever it carries.
     */
    private ArrayList<Message> forwardMessages = new ArrayList<>();

    public static ContactMultiPickFragment newInstance(int from) {
        ContactMultiPickFragment contactPickFragment = new ContactMultiPickFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ContactMultiPickActivity.FROM, from);
        contactPickFragment.setArguments(bundle);
        return contactPickFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // from is set before super.onCreate runs; without arguments it keeps its default of 0.
        if (getArguments() != null) {
            from = getArguments().getInt(ContactMultiPickActivity.FROM);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        PickManager.getInstance().registerOnCheckStatusUpdateListener(this);
        // EventBus throws if the same subscriber registers twice, so registration happens only
        // when not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * Because the subscription is sticky, the last posted forward event is delivered at
     * registration, so messages posted before this fragment existed still arrive, on the main
     * thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Event.ForwardMessageEvent event) {
        forwardMessage = event.getForwardMessage();
        forwardMessages = event.getForwardMessages();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the sticky event keeps a later picker from receiving this forward's messages.
        Event.ForwardMessageEvent event = EventBus.getDefault().getStickyEvent(Event.ForwardMessageEvent.class);
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Paired with the register in onCreateView; without it the singleton would keep calling
        // into this fragment after its view is gone.
        PickManager.getInstance().unRegisterOnCheckStatusUpdateListener(this);
    }

    @Override
    protected BaseContactAdapter onResolveAdapter() {
        // Forward selection shows the group row and also attaches the group and team listeners;
        // other origins get neither.
        ContactMultiPickAdapter adapter = new ContactMultiPickAdapter(this, From.FORWARD_SELECT.getFrom() == from);
        adapter.setCheckStaffListener(this);
        adapter.setOnOrganizationItemClickListener(this);
        adapter.setOnOtherCompanyItemClickListener(this);
        adapter.setOnMyFriendItemClickListener(this);
        if (From.FORWARD_SELECT.getFrom() == from) {
            adapter.setOnMyGroupItemClickListener(this);
            adapter.setOnMyTeamItemClickListener(this);
        }
        return adapter;
    }

    @Override
    public void onDepartItemClick(String departId, String departName) {
        ((ContactMultiPickActivity) getActivity()).onOrganizationItemClick(departId);
    }

    @Override
    public void onOtherCompanyItemClick() {
        ((ContactMultiPickActivity) getActivity()).onOtherCompanyItemClick();
    }

    @Override
    public void onMyFriendItemClick() {
        ((ContactMultiPickActivity) getActivity()).onMyFriendItemClick();
    }

    @Override
    public void onCheckStaff(String staffId, boolean isCheck, int position) {
        // position is not used; PickManager keeps the check state that rows read when bound.
        PickManager.getInstance().checkStaff(staffId, isCheck);
    }

    @Override
    public void onCheckStatusUpdate(String memberId) {
        // Rebinds every row, not only memberId's row, so each one rereads its state from
        // PickManager.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMyGroupItemClick() {
        // In forward selection the group picker is opened by action string, carrying the single
        // message, the message list and a multi-select flag; otherwise the plain group list opens.
        if (From.FORWARD_SELECT.getFrom() == from) {
            Intent intent = new Intent();
            intent.putExtra("message", forwardMessage);
            intent.putParcelableArrayListExtra("message_list", forwardMessages);
            intent.putExtra("isMultiSelect", true);
            intent.setAction("cn.rongcloud.rce.kit.ui.forward.ForwardSelectGroupActivity");
            startActivity(intent);
        } else {
            startActivity(new Intent(getContext(), MyGroupActivity.class));
        }

    }

    /**
     * 多选跳转到选择创建团队
     */
    @Override
    public void onMyTeamItemClick() {
        // Opens team creation with no extras.
        startActivity(new Intent(getActivity(), AddTeamActivity.class));
    }

}
