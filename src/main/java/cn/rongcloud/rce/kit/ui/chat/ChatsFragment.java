/*
 * Shows the chat conversation list and adds team-specific entries and state sync on top of the
 * stock list fragment. On each start it fetches pending member applications and turns their count
 * into a synthetic system conversation that the list observer keeps at the top. It also fetches a
 * banner naming the teams the user has joined. When the IM connection is CONNECTED, or the
 * conversation task reports changes, it pulls server mute and pin states and pushes only the
 * differing ones into the local IM store through delayed, retrying calls. Click observers send the
 * approval robot chat and the apply entry to their own screens, and EventBus events drive the
 * login status header and list refreshes.
 */
package cn.rongcloud.rce.kit.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.rongcloud.common.manager.CacheManager;
import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.group.GroupJoinApprovalListActivity;
import cn.rongcloud.group.groupmanage.TeamApplyListActivity;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.widget.LoginStatusBar;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.ConversationTask;
import cn.rongcloud.rce.lib.DevicesManagerTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.GroupJoinVerifyNotifyMessage;
import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;
import cn.rongcloud.rce.lib.model.ConversationInfo;
import cn.rongcloud.rce.lib.model.DevicesManagerStatusInfo;
import cn.rongcloud.rce.lib.model.Event.LoginStatusEvent;
import cn.rongcloud.rce.lib.model.Event.OnReceivedGroupJoinVerifyNotifyEvent;
import cn.rongcloud.rce.lib.model.Event.OnUpdateConversationListEvent;
import cn.rongcloud.rce.lib.model.WOrganization.OrganizationApplyPageBean;
import cn.rongcloud.rce.lib.model.WOrganization.OrganizationHomeTipBean;
import cn.rongcloud.widget.LoadingDialog;

import io.rong.imkit.RongIM;
import io.rong.imkit.conversationlist.ConversationListAdapter;
import io.rong.imkit.conversationlist.ConversationListFragment;
import io.rong.imkit.conversationlist.model.BaseUiConversation;
import io.rong.imkit.conversationlist.model.GatheredConversation;
import io.rong.imkit.conversationlist.model.PublicServiceConversation;
import io.rong.imkit.conversationlist.viewmodel.ConversationListViewModel;
import io.rong.imkit.event.Event;
import io.rong.imkit.model.NoticeContent;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imkit.widget.refresh.constant.RefreshState;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides the stock list, the fragment implements Observer so it can attach itself to the view
 * model's list LiveData after an update event and detach again after one delivery.
 */
public class ChatsFragment extends ConversationListFragment
        implements Observer<List<BaseUiConversation>> {

    private final String TAG = "WMZ";
    public Context mContext;
    /**
     * Pending application total from the last successful apply fetch; the list observer inserts
     * the apply entry only while this is above zero.
     */
    private int count = 0;
    private LinearLayout group_notice;
    /**
     * Apply ids behind the banner now on screen; the "know" button sends them to
     * updateApplyShowed, and they are replaced on every non-empty banner fetch.
     */
    List<String> noticeIds = new ArrayList<>();
    private TextView tv_notice;

    /**
     * Synthetic apply entry, created on the first successful apply fetch and reused afterwards by
     * swapping its mCore, so the list observer's contains/remove always finds the same object.
     */
    PublicServiceConversation applyConversion;
    /**
     * Adapter captured in onResolveAdapter; updateConversationStatus scans its data for local
     * conversations, and the one-shot observer feeds it new lists.
     */
    private ConversationListAdapter conversationListAdapter;

    @Override
    public void onStart() {
        // Both fetches run on every start, so the apply entry and the banner refresh when the user
        // comes back from the apply or approval screens.
        super.onStart();
        getApplyListAction();
        getUnshowedApply();
    }

    /**
     * Refreshes the apply entry, but only when the user's company id is in the cached team
     * permissions; with no staff info, no company id or no permission it returns without a
     * request, leaving count and applyConversion unchanged.
     */
    public void getApplyListAction() {
        String myCompanyId = null;
        if (CacheTask.getInstance().getMyStaffInfo() != null
                && CacheTask.getInstance().getMyStaffInfo().getCompanyId() != null) {
            myCompanyId = CacheTask.getInstance().getMyStaffInfo().getCompanyId();
        }
        if (myCompanyId == null
                || CacheManager.getInstance().getUserTeamPermissions() == null
                || !CacheManager.getInstance().getUserTeamPermissions().contains(myCompanyId)) {
            return;
        }
        // Only getCount and the first row's applicant name are read from the result.
        OrganizationTask.getInstance()
                .organizationGetApplyList(
                        myCompanyId,
                        1,
                        1,
                        "0",
                        new SimpleResultCallback<OrganizationApplyPageBean>() {
                            @Override
                            public void onSuccessOnUiThread(OrganizationApplyPageBean bean) {
                                count = bean.getCount();
                                // The SYSTEM target "SHENQING" is also matched by both click
                                // handlers to open TeamApplyListActivity, so the string must stay
                                // the same in all three places.
                                Conversation conversation =
                                        createConversation("SHENQING", "新成员申请");
                                // The badge shows the pending total; for example, 3 pending gives
                                // a badge of 3 and a sender line naming the first applicant in the
                                // page.
                                conversation.setUnreadMessageCount(count);
                                // With zero pending no sender text is set, and the list observer
                                // leaves the entry out because count is 0.
                                if (count > 0) {
                                    conversation.setSenderUserName(
                                            String.format(
                                                    "%s已申请加入你的团队",
                                                    bean.getRows().get(0).getApplicantName()));
                                }
                                conversation.setNotificationStatus(
                                        Conversation.ConversationNotificationStatus.NOTIFY);
                                if (applyConversion == null) {
                                    applyConversion =
                                            new PublicServiceConversation(mContext, conversation);
                                } else {
                                    applyConversion.mCore = conversation;
                                }
                                // Updating count alone does not redraw; reloading the list makes
                                // the LiveData observer in subscribeUi run, which is where the
                                // entry is inserted or removed.
                                mConversationListViewModel.getConversationList(false, false, 0);
                            }
                        });
    }

    /**
     * Builds the "joined team" banner from tips not yet marked as shown. group_notice and
     * tv_notice are set in onViewCreated, which runs before onStart calls this.
     */
    public void getUnshowedApply() {
        OrganizationTask.getInstance()
                .getUnshowedApply(
                        new SimpleResultCallback<ArrayList<OrganizationHomeTipBean>>() {

                            @Override
                            public void onSuccessOnUiThread(ArrayList<OrganizationHomeTipBean> tips) {

                                // Hidden first, so a null or empty result, or a failure, leaves no
                                // stale banner.
                                group_notice.setVisibility(View.GONE);
                                if (tips == null || tips.isEmpty()) {
                                    return;
                                }
                                // A fresh list replaces the previous ids so ids from an earlier
                                // fetch are not submitted again.
                                noticeIds = new ArrayList<>();
                                String name = "";
                                for (OrganizationHomeTipBean organizationHomeTipBean : tips) {
                                    noticeIds.add(organizationHomeTipBean.getApplyUid());
                                    // Only the first name of a comma-separated list is kept per
                                    // tip, then a comma is appended: tips "A,B" and "C" build
                                    // "A,C,".
                                    if (organizationHomeTipBean
                                            .getAgreeOrgNames()
                                            .contains(",")) {
                                        name +=
                                                organizationHomeTipBean
                                                                .getAgreeOrgNames()
                                                                .split(",")[
                                                        0];
                                    } else {
                                        name += organizationHomeTipBean.getAgreeOrgNames();
                                    }
                                    name += ",";
                                }

                                // Drops the trailing comma: "A,C," becomes "A,C". Every loop pass
                                // appends one comma, so this always trims exactly that character
                                // here.
                                if (name.contains(",")) {

                                    name = name.substring(0, name.length() - 1);
                                }
                                // Each tip adds one id, so this holds whenever tips was non-empty.
                                if (!noticeIds.isEmpty()) {
                                    // Worked example: with name "A,C" (length 3) the span covers
                                    // indexes 8 to 11, since "通知：已经加入 " is eight characters, so
                                    // only the names take the colour.
                                    final SpannableStringBuilder stringBuilder =
                                            new SpannableStringBuilder(
                                                    String.format("通知：已经加入 %s 团队", name));
                                    // highlight the team names that follow the 8-char prefix
                                    stringBuilder.setSpan(
                                            new ForegroundColorSpan(0xFFFFB23E),
                                            8,
                                            8 + name.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    group_notice.setVisibility(View.VISIBLE);
                                    tv_notice.setText(stringBuilder);
                                }
                            }

                            @Override
                            public void onFailOnUiThread(RceErrorCode error) {
                                // After the base failure handling the banner is hidden.
                                super.onFailOnUiThread(error);
                                group_notice.setVisibility(View.GONE);
                            }
                        });
    }

    /**
     * Replaces the base subscription so every list emission passes through the apply-entry step
     * before reaching mAdapter, and adds notice and refresh handling.
     */
    @Override
    protected void subscribeUi() {
        // The view model is scoped to this fragment; it is the one that getApplyListAction and the
        // update event reload.
        mConversationListViewModel = new ViewModelProvider(this).get(ConversationListViewModel.class);

        mConversationListViewModel.getConversationList(false, false, 0);
        mConversationListViewModel
                .getConversationListLiveData()
                .observe(
                        getViewLifecycleOwner(),
                        new Observer<List<BaseUiConversation>>() {
                            @Override
                            public void onChanged(List<BaseUiConversation> uiConversations) {
                                // keep the member-apply entry pinned at the top while it has unread items
                                if (applyConversion != null) {

                                    // Removing before re-adding keeps a single copy of the entry
                                    // when the list is emitted again with it already present.
                                    if (uiConversations.contains(applyConversion)) {
                                        uiConversations.remove(applyConversion);
                                    }
                                    if (count > 0) {
                                        // Index 0 places the entry above every other row, pinned
                                        // conversations included.
                                        uiConversations.add(0, applyConversion);
                                    }
                                }

                                mAdapter.setDataCollection(uiConversations);
                            }
                        });

        mConversationListViewModel
                .getNoticeContentLiveData()
                .observe(
                        getViewLifecycleOwner(),
                        new Observer<NoticeContent>() {
                            @Override
                            public void onChanged(NoticeContent noticeContent) {
                                // While the notice bar is hidden the update waits 4000 ms and then
                                // reads the LiveData's value at that moment, so changes inside
                                // that window collapse to the latest one; a visible bar is updated
                                // at once.
                                if (mNoticeContainerView.getVisibility() == View.GONE) {
                                    mHandler.postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    NoticeContent noticeContent =
                                                            mConversationListViewModel
                                                                    .getNoticeContentLiveData()
                                                                    .getValue();
                                                    updateNoticeContent(noticeContent);
                                                }
                                            },
                                            4000);
                                } else {
                                    updateNoticeContent(noticeContent);
                                }
                            }
                        });

        mConversationListViewModel
                .getRefreshEventLiveData()
                .observe(
                        getViewLifecycleOwner(),
                        new Observer<Event.RefreshEvent>() {
                            @Override
                            public void onChanged(Event.RefreshEvent refreshEvent) {
                                // Ends the matching pull action on mRefreshLayout; any other
                                // refresh state is ignored.
                                if (refreshEvent.state.equals(RefreshState.LoadFinish)) {
                                    mRefreshLayout.finishLoadMore();
                                } else if (refreshEvent.state.equals(RefreshState.RefreshFinish)) {
                                    mRefreshLayout.finishRefresh();
                                }
                            }
                        });
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Registration happens here and is undone in onDestroyView, so events are received only
        // while the view exists.
        EventBus.getDefault().register(this);
        // With a null root the inflated layout's own root layout parameters are not applied, as is
        // standard for LayoutInflater.
        return inflater.inflate(R.layout.rc_cus_conversationlist_fragment, null, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IMTask imTask = IMTask.getInstance();
        if (imTask != null) {
            // Both observers added here are removed in onDestroyView.
            imTask.addConversationClickObserver(conversationClickObserver);
            imTask.addConnectStateObserver(connectStateObserver);
        } else {
            RceLog.e(TAG, "imTask addConversationClickObserver but imTask or " +
                    "conversationClickObserver is null");
        }
        ConversationTask conversationTask = ConversationTask.getInstance();
        if (conversationTask != null) {
            conversationTask.addConversationStateChangedObserver(conversationStateChangedObserver);
            // State is requested now only if already connected; otherwise connectStateObserver
            // requests it once the status reaches CONNECTED.
            if (RongIM.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED) {
                requestConversationListState(conversationTask);
            } else {
                Log.e(TAG, "onViewCreated: request conversation list state," +
                        "but im not connect");
            }
        } else {
            RceLog.e(TAG, " conversationTask addConversationStateChangedObserver but " +
                    "conversationTask or conversationStateChangedObserver is null");
        }

        group_notice = view.findViewById(R.id.rc_group_notice);
        tv_notice = view.findViewById(R.id.tv_notice);
        // Kept hidden until getUnshowedApply finds at least one tip.
        group_notice.setVisibility(View.GONE);
        View know = view.findViewById(R.id.tv_know);
        know.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loading dialog is dismissed in both the success and the failure
                        // callbacks.
                        LoadingDialog dialog = LoadingDialog.create(getContext());
                        dialog.show();

                        // Marks every id now shown as seen; on success the ids are cleared and the
                        // banner is fetched again, which hides it when no tips remain.
                        OrganizationTask.getInstance()
                                .updateApplyShowed(
                                        noticeIds,
                                        new SimpleResultCallback<Object>() {
                                            @Override
                                            public void onSuccessOnUiThread(Object o) {

                                                dialog.dismiss();
                                                noticeIds = new ArrayList<>();
                                                getUnshowedApply();
                                            }

                                            @Override
                                            public void onFailOnUiThread(RceErrorCode error) {
                                                dialog.dismiss();
                                                super.onFailOnUiThread(error);
                                                // On failure noticeIds keeps its values, so a second
                                                // tap sends the same ids again.
                                                ToastUtil.showToast(error.getMessage());
                                            }
                                        });
                    }
                });

        addHeaderView();
    }

    private LoginStatusBar loginStatusBar;

    /**
     * Builds the login status header, seeds it with the current login statuses and adds it to the
     * list. It also reads device settings to set the static DevicesManagerTask.isNotification
     * flag.
     */
    private void addHeaderView() {

        loginStatusBar = new LoginStatusBar(requireContext());
        loginStatusBar.initLoginState(AuthTask.getInstance().getLoginStatuses());
        DevicesManagerTask.getInstance().getDevicesManagerStatus(new SimpleResultCallback<DevicesManagerStatusInfo>() {
            @Override
            public void onSuccessOnUiThread(DevicesManagerStatusInfo devicesManagerStatusInfo) {
                // The flag changes only for scope "multiclient" with a "mobile_notify" entry;
                // Boolean.parseBoolean turns any value other than "true" (ignoring case) into
                // false. Other scopes or empty data leave it as it was.
                if (devicesManagerStatusInfo.getScope().equals("multiclient") && devicesManagerStatusInfo.getData().size() > 0) {
                    for (DevicesManagerStatusInfo.DataBean bean : devicesManagerStatusInfo.getData()) {
                        if (bean.getName().equals("mobile_notify")) {
                            DevicesManagerTask.isNotification = Boolean.parseBoolean(bean.getValue());
                        }
                    }
                }
            }
        });

        // Whatever params the bar has, its width becomes MATCH_PARENT so the header spans the
        // list.
        ViewGroup.LayoutParams params = loginStatusBar.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        loginStatusBar.setLayoutParams(params);
        addHeaderView(loginStatusBar);
    }

    // One-shot observer: refreshes the list once after an update event, then detaches itself.
    @Override
    public void onChanged(List<BaseUiConversation> baseUiConversations) {
        RceLog.d(TAG, "conversation list onChanged.");
        conversationListAdapter.setDataCollection(baseUiConversations);
        // Removing itself after one delivery limits each update event to a single extra adapter
        // refresh; the next event attaches it again.
        mConversationListViewModel.getConversationListLiveData().removeObserver(this);
    }

    /**
     * Reloads the list and attaches this fragment with observeForever; that observation is not
     * tied to a lifecycle, so the removal in onChanged is what ends it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateConversationList(OnUpdateConversationListEvent event) {
        RceLog.d(TAG, "receive update list event");
        mConversationListViewModel.getConversationList(false, false, 0);
        mConversationListViewModel.getConversationListLiveData().observeForever(ChatsFragment.this);
    }

    /**
     * Does nothing when the conversation-status feature is off; otherwise fetches states from the
     * server, passing null as the first argument, and ignores failures.
     */
    private void requestConversationListState(@NonNull ConversationTask conversationTask) {
        Log.e(TAG, "requestConversationListState: start request,task:" +
                conversationTask);
        if (conversationTask == null) return;
        if (!FeatureConfigManager.getInstance().getConversationSetting().isConversationStatus())
            return;
        conversationTask.getConversationInfoListFromServer(null,
                new Callback<List<ConversationInfo>>() {
                    @Override
                    public void onSuccess(List<ConversationInfo> conversationInfos) {
                        updateConversationStatus(conversationInfos);
                    }

                    @Override
                    public void onFail(RceErrorCode error) {
                    }
                });
    }

    /**
     * Applies the server-side mute and top states to the local conversations when they differ.
     */
    private void updateConversationStatus(List<ConversationInfo> conversationInfos) {
        // Also reached from conversationStateChangedObserver, so the feature flag is checked again
        // here. For each server entry it finds the first adapter row with the same target id,
        // ignoring conversation type, and pushes only the states that differ.
        Log.e(TAG, "update conversation status, conversation info size:" +
                (conversationInfos == null ? null : conversationInfos.size()));
        final boolean featureSupport =
                FeatureConfigManager.getInstance().getConversationSetting().isConversationStatus();
        if (conversationInfos != null && conversationInfos.size() > 0
                && featureSupport) {
            for (int i = 0; i < conversationInfos.size(); i++) {
                ConversationInfo info = conversationInfos.get(i);
                // Null entries are skipped; the rest of the list is still processed.
                if (info == null) {
                    continue;
                }
                boolean needSetNotificationStatus = true;
                boolean needSetTopStatus = true;
                // When no matching row is found, conversation stays null and both states are
                // pushed without comparison.
                Conversation conversation = null;
                if (conversationListAdapter != null && conversationListAdapter.getData() != null) {
                    for (BaseUiConversation uiConversation :
                            conversationListAdapter.getData()) {
                        if (uiConversation != null && uiConversation.mCore != null && !TextUtils.isEmpty(uiConversation.mCore.getTargetId()) && uiConversation.mCore.getTargetId().equals(info.getTargetId())) {
                            conversation = uiConversation.mCore;
                            break;
                        }
                    }
                }
                Conversation.ConversationType conversationType = ConversationType.setValue(info.getConversationType());
                // Server mute true maps to DO_NOT_DISTURB and false to NOTIFY.
                Conversation.ConversationNotificationStatus targetStatus =
                        info.isMute() ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                                : Conversation.ConversationNotificationStatus.NOTIFY;
                if (conversation != null) {
                    // Example: server mute true with local DO_NOT_DISTURB skips the notification
                    // call, while server top true with local top false still calls
                    // setItemTopStatus with true.
                    if (targetStatus == conversation.getNotificationStatus()) {
                        needSetNotificationStatus = false;
                        Log.e(TAG, "NotificationStatus is the same as that in the " +
                                "Conversation,targetId:" + conversation.getTargetId());
                    }
                    if (info.isTop() == conversation.isTop()) {
                        needSetTopStatus = false;
                        Log.e(TAG, "The top status is the same as that in the " +
                                "Conversation,targetId:" + conversation.getTargetId());
                    }
                }
                if (needSetNotificationStatus) {
                    Log.e(TAG, "set conversation notification status，" +
                            "targetId：" + info.getTargetId() +
                            "，status：" + targetStatus);
                    setItemNotificationStatus(
                            conversationType,
                            info.getTargetId(),
                            targetStatus
                    );
                }
                if (needSetTopStatus) {
                    Log.e(TAG, "set conversation top status，" +
                            "targetId：" + info.getTargetId() +
                            "，isTop：" + info.isTop());
                    setItemTopStatus(
                            conversationType,
                            info.getTargetId(),
                            info.isTop()
                    );
                }
            }
        }
    }

    /**
     * Delay in milliseconds before each notification or top call, and before each retry.
     */
    private static final int ITEM_CONVERSATION_STATUS_TIME = 300;

    /**
     * Sets the notification status after a short delay, retrying while the setting sync fails.
     */
    private void setItemNotificationStatus(final Conversation.ConversationType conversationType,
                                           final String targetId,
                                           final Conversation.ConversationNotificationStatus
                                                   notificationStatus) {
        // A timer whose interval equals its total length fires onFinish once after 300 ms, so here
        // it works as a single delay; onTick does nothing.
        new CountDownTimer(ITEM_CONVERSATION_STATUS_TIME, ITEM_CONVERSATION_STATUS_TIME) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Log.e(TAG, "setNotificationStatus onFinish,value:" + notificationStatus +
                        ",targetId:" + targetId);
                RongIM.getInstance().setConversationNotificationStatus(conversationType, targetId, notificationStatus, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus status) {
                        Log.e(TAG, "setNotificationStatus onSuccess,value:" + notificationStatus +
                                ",targetId:" + targetId);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Log.e(TAG, "setNotificationStatus onError: " + errorCode +
                                ",targetId:" + targetId);
                        // Only RC_SETTING_SYNC_FAILED schedules a retry, after another 300 ms
                        // delay, and retries continue as long as that error comes back; other
                        // errors are only logged.
                        if (errorCode == RongIMClient.ErrorCode.RC_SETTING_SYNC_FAILED) {
                            setItemNotificationStatus(conversationType, targetId, notificationStatus);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Sets the top status after a short delay, retrying while the setting sync fails.
     */
    private void setItemTopStatus(final Conversation.ConversationType conversationType,
                                  final String targetId,
                                  final boolean isTop) {
        // Same single 300 ms delay as setItemNotificationStatus.
        new CountDownTimer(ITEM_CONVERSATION_STATUS_TIME, ITEM_CONVERSATION_STATUS_TIME) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Log.e(TAG, "setTop onFinish,value:" + isTop +
                        ",targetId:" + targetId);
                RongIM.getInstance().setConversationToTop(conversationType, targetId, isTop, true, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        Log.e(TAG, "setTop onSuccess,value:" + isTop +
                                ",targetId:" + targetId);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Log.e(TAG, "setTop onError: " + errorCode + ",targetId:"
                                + targetId);
                        // As with the notification status, only RC_SETTING_SYNC_FAILED leads to
                        // another delayed attempt.
                        if (errorCode == RongIMClient.ErrorCode.RC_SETTING_SYNC_FAILED) {
                            setItemTopStatus(conversationType, targetId, isTop);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * States pushed from the conversation task take the same comparison path as the state fetched
     * after connecting.
     */
    ConversationTask.ConversationStateChangedObserver conversationStateChangedObserver =
            new ConversationTask.ConversationStateChangedObserver() {
                @Override
                public void onChanged(List<ConversationInfo> conversationInfoList) {
                    updateConversationStatus(conversationInfoList);
                }
            };

    /**
     * Each handler returns true when it has opened a screen itself and false when it leaves the
     * click alone.
     */
    IMTask.ConversationClickObserver conversationClickObserver =
            new IMTask.ConversationClickObserver() {
                @Override
                public boolean onConversationClick(Context context, View view,
                                                   BaseUiConversation conversation) {
                    // A private chat with the configured approval robot opens the join-approval
                    // list for that target instead of a chat.
                    if (conversation.mCore.getConversationType() == Conversation.ConversationType.PRIVATE && conversation.mCore.getTargetId().equals(FeatureConfigManager.getInstance().getApprovalRobotId())) {
                        Intent intent = new Intent(context, GroupJoinApprovalListActivity.class);
                        intent.putExtra("targetId", conversation.mCore.getTargetId());
                        startActivity(intent);
                        return true;
                    }

                    // The synthetic apply entry opens the team apply list.
                    if (conversation.mCore.getConversationType() == Conversation.ConversationType.SYSTEM && conversation.mCore.getTargetId().equals("SHENQING")) {
                        Intent intent = new Intent(context, TeamApplyListActivity.class);
                        startActivity(intent);
                        return true;
                    }
                    // Any other row is not handled here.
                    return false;
                }

                @Override
                public boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId) {
                    RceLog.e(TAG, "click portrait event,route to conversation activity,targetId:" +
                            targetId);

                    if (type == Conversation.ConversationType.PRIVATE && targetId.equals(FeatureConfigManager.getInstance().getApprovalRobotId())) {
                        Intent intent = new Intent(context, GroupJoinApprovalListActivity.class);
                        intent.putExtra("targetId", targetId);
                        startActivity(intent);
                        return true;
                    }

                    // The member-apply entry opens the apply list, as a tap on its row does.
                    if (type == Conversation.ConversationType.SYSTEM && targetId.equals("SHENQING")) {
                        startActivity(new Intent(context, TeamApplyListActivity.class));
                        return true;
                    }

                    // A matching gathered row opens its sub-list by conversation title; every
                    // other portrait tap falls through to the normal chat, so this handler always
                    // returns true.
                    if (mAdapter != null && mAdapter.getData() != null && mAdapter.getData().size() > 0) {
                        for (BaseUiConversation uiConversation :
                                mAdapter.getData()) {
                            if (uiConversation != null && uiConversation.mCore != null && !TextUtils.isEmpty(uiConversation.mCore.getTargetId()) && uiConversation.mCore.getTargetId().equals(targetId)
                                    && uiConversation instanceof GatheredConversation) {
                                RouteUtils.routeToSubConversationListActivity(context, type, uiConversation.mCore.getConversationTitle());
                                return true;
                            }
                        }
                    }
                    RouteUtils.routeToConversationActivity(context, type, targetId);
                    return true;
                }
            };

    /**
     * Passes every status to the header if it exists. On CONNECTED it fetches conversation states
     * again, which covers both a view created while offline and later reconnects.
     */
    IMTask.ConnectStateObserver connectStateObserver =
            new IMTask.ConnectStateObserver() {
                @Override
                public void onChanged(ConnectionStatus status) {
                    if (loginStatusBar != null) {
                        loginStatusBar.onConnectStatusChanged(status);
                    }
                    if (status == ConnectionStatus.CONNECTED) {
                        Log.e(TAG, "connectStateObserver: connect success," +
                                "start request conversation list state.");
                        ConversationTask conversationTask = ConversationTask.getInstance();
                        if (conversationTask != null) {
                            requestConversationListState(conversationTask);
                        }
                    }
                }
            };

    /**
     * The base adapter is kept in conversationListAdapter for updateConversationStatus and the
     * one-shot observer.
     */
    @Override
    protected ConversationListAdapter onResolveAdapter() {
        conversationListAdapter = super.onResolveAdapter();
        return conversationListAdapter;
    }

    // Builds a local system conversation used as a list entry.
    public static Conversation createConversation(String targetId, String senderName) {
        // The result is not cached here; getApplyListAction makes a new one on each fetch and
        // swaps it into applyConversion.
        return Conversation.obtain(ConversationType.SYSTEM, targetId, senderName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IMTask instance = IMTask.getInstance();
        // Mirrors onViewCreated by removing the click and connect observers.
        if (instance != null && conversationClickObserver != null) {
            instance.removeConversationClickObserver(conversationClickObserver);
            instance.removeConnectStateObserver(connectStateObserver);
        } else {
            RceLog.e(TAG, "removeConversationClickObserver but imTask or " +
                    "conversationClickObserver is null");
        }
        ConversationTask conversationTask = ConversationTask.getInstance();
        if (conversationTask != null) {
            conversationTask.removeConversationStateChangedObserver(conversationStateChangedObserver);
        } else {
            RceLog.e(TAG, " conversationTask removeConversationStateChangedObserver but " +
                    "conversationTask or conversationStateChangedObserver is null");
        }
        // Matches the register call in onCreateView; the @Subscribe methods stop receiving events
        // after this point.
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginStatusEvent event) {
        // Login events are forwarded only once addHeaderView has created the bar.
        if (loginStatusBar != null) {
            loginStatusBar.onReceiveLoginStatusEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final PresenceNotificationMessage event) {
        if (loginStatusBar != null) {
            loginStatusBar.onReceivePresenceNotificationEvent(event);
        }
    }

    /**
     * For a CLEAR_UNREAD action it clears the approval robot chat's unread status, but only if
     * that chat reports unread messages. Other action types and lookup errors are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceivedGroupJoinVerifyNotify(final OnReceivedGroupJoinVerifyNotifyEvent event) {
        if (event.getGroupJoinVerifyNotifyMessage() != null) {
            if (event.getGroupJoinVerifyNotifyMessage().getActionType() == GroupJoinVerifyNotifyMessage.GroupReceiverActionType.CLEAR_UNREAD) {
                final String targetId = FeatureConfigManager.getInstance().getApprovalRobotId();
                RongIM.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, targetId, new RongIMClient.ResultCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer unreadCount) {
                        if (unreadCount != null && unreadCount > 0) {
                            // The null callback means the result of the clear call is not checked.
                            RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetId, null);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            }
        }
    }

    @Override
    public void addHeaderView(View view) {
        // Only passes the view to the base; the private addHeaderView() above calls this overload.
        super.addHeaderView(view);
    }
}
