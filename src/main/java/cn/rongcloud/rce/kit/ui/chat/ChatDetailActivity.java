/*
 * Settings screen for one conversation, identified by the type and target id read from the
 * launching intent. Pin and mute switches are filled from the server-side conversation info via
 * ConversationTask or from the local IM SDK conversation, depending on a feature flag read once in
 * initCommonView. Switch changes follow the same flag: with it on, ConversationTask is updated
 * first and the IM SDK only after that reports true; with it off, only the IM SDK is updated. IM
 * SDK writes go through setItemTopStatus and setItemNotification, which delay the call with a
 * DownTimer and repeat it on a sync-failure error.
 */
package cn.rongcloud.rce.kit.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.file.FileListActivity;
import cn.rongcloud.rce.kit.ui.preview.ConversationPicturesPreviewActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.kit.ui.util.downtime.DownTimer;
import cn.rongcloud.rce.kit.ui.util.downtime.DownTimerListener;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.ConversationTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.ConversationInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.widget.ListItemSwitchButton;
import cn.rongcloud.widget.PromptDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天详情
 */
public class ChatDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in onCreate from the intent and passed to every IM and task call on this screen.
     */
    public Conversation.ConversationType conversationType;
    public String targetId;
    /**
     * Cached copy of the feature flag, read in initCommonView and checked again in each switch
     * listener.
     */
    private boolean syncConversationStatusFromRce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The type arrives as an int extra that falls back to 0 when absent; the same int form is
        // passed on to FileListActivity in onClick.
        conversationType =
                Conversation.ConversationType.setValue(intent.getIntExtra(Const.CONVERSATION_TYPE, 0));
        targetId = intent.getStringExtra(Const.TARGET_ID);
        setContentView(R.layout.rce_activity_chat_detail);
        // initCommonView needs the content view set first, since it looks up the switches by id.
        initCommonView();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(getResources().getString(R.string.rce_chat_title));
    }

    public void initCommonView() {
        final ListItemSwitchButton topItem = findViewById(R.id.setChatTop);
        final ListItemSwitchButton notifyItem = findViewById(R.id.setChatNotifyState);

        findViewById(R.id.clearChatMessage).setOnClickListener(this);
        findViewById(R.id.itv_msg_file).setOnClickListener(this);
        findViewById(R.id.itv_msg_images).setOnClickListener(this);

        // This flag decides both where the initial switch state is read from and where later
        // switch changes are written.
        syncConversationStatusFromRce = FeatureConfigManager.getInstance()
                .getConversationSetting()
                .isConversationStatus();
        if (syncConversationStatusFromRce) {
            ConversationTask.getInstance().getConversationInfo(conversationType, targetId, new SimpleResultCallback<ConversationInfo>() {
                @Override
                public void onSuccessOnUiThread(ConversationInfo result) {
                    // Switches are only turned on here, never off, so a false value leaves the
                    // default state. The fetched values are also pushed into the IM SDK so its
                    // local pin and mute settings match the server.
                    if (result != null) {
                        if (result.isTop()) {
                            topItem.setCheckedImmediately(true);
                        }
                        setItemTopStatus(conversationType, targetId, result.isTop());
                        if (result.isMute()) {
                            notifyItem.setCheckedImmediately(true);
                        }
                        // isMute maps to DO_NOT_DISTURB, anything else to NOTIFY.
                        setItemNotification(conversationType, targetId, result.isMute() ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY);
                    }
                }

                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    // On failure the switches keep their default state but still get their change
                    // listeners before the base handler runs.
                    initSetChatToTop(topItem);
                    initChatNotifyState(notifyItem);
                    super.onFailOnUiThread(errorCode);
                }
            });

        } else {
            // Without the flag the state comes from the IM SDK's stored conversation; errors are
            // only logged.
            IMTask.IMKitApi.getConversation(conversationType, targetId, new RongIMClient.ResultCallback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {
                    // A null conversation leaves both switches in their default state.
                    if (conversation == null) {
                        RceLog.d("getConversationStatusSuccess,targetId：" + targetId, "value: conversation is null");
                        return;
                    }
                    Conversation.ConversationNotificationStatus notificationStatus = conversation.getNotificationStatus();
                    boolean isTop = conversation.isTop();
                    RceLog.d("getConversationStatusSuccess,targetId：" + targetId, "isTop,value:" + isTop);
                    RceLog.d("getConversationStatusSuccess,targetId：" + targetId, "notificationStatus,value:" + notificationStatus);
                    // Only DO_NOT_DISTURB counts as muted; any other status leaves the mute switch
                    // off.
                    notifyItem.setCheckedImmediately(notificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
                    topItem.setCheckedImmediately(isTop);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    RceLog.d("getConversationStatusError,targetId：" + targetId, "failed,value:" + e);
                }
            });
        }
        // Listeners are attached right after the read is started, without waiting for its
        // callback.
        initSetChatToTop(topItem);
        initChatNotifyState(notifyItem);

    }

    private void initSetChatToTop(final ListItemSwitchButton topItem) {
        topItem.setSwitchButtonChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // With the flag on, the local IM pin setting changes only after ConversationTask
                // reports true; otherwise the IM SDK is set directly.
                if (syncConversationStatusFromRce) {
                    ConversationTask.getInstance()
                            .setConversationTop(conversationType, targetId, isChecked, new BooleanResultCallback() {
                                @Override
                                public void onTrueOnUiThread() {
                                    setItemTopStatus(conversationType, targetId, isChecked);
                                }
                            });
                } else {
                    setItemTopStatus(conversationType, targetId, isChecked);
                }
            }
        });
    }

    private void setConversationToTop(boolean isChecked) {
        RongIMClient.getInstance()
                .setConversationToTop(conversationType, targetId, isChecked, false, null);
    }

    private void initChatNotifyState(final ListItemSwitchButton notifyItem) {
        notifyItem.setSwitchButtonChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Mirrors the pin switch: checked means DO_NOT_DISTURB, unchecked means NOTIFY,
                // and with the flag on the IM SDK is updated only after the server call reports
                // true.
                if (syncConversationStatusFromRce) {
                    ConversationTask.getInstance()
                            .setConversationMuteStatus(conversationType, targetId, isChecked, new BooleanResultCallback() {
                                @Override
                                public void onTrueOnUiThread() {
                                    setItemNotification(conversationType, targetId, isChecked ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY);
                                }
                            });
                } else {
                    setItemNotification(conversationType, targetId, isChecked ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY);
                }
            }
        });
    }

    private void setItemTopStatus(final Conversation.ConversationType conversationType,
            final String targetId, final boolean isCheck) {
        // The IM call is not made at once but from the timer's onFinish, after startDown(200, 200)
        // completes.
        DownTimer downTimer = new DownTimer();
        downTimer.setListener(new DownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                RceLog.d("setConversationToTop,targetId:" + targetId, " value: start");
                RongIMClient.getInstance()
                        .setConversationToTop(conversationType, targetId, isCheck, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                RceLog.d("setConversationToTopSuccess,targetId:" + targetId, " value:" + aBoolean);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                                RceLog.d("setConversationToTopFailed,targetId:" + targetId, " value:" + e);
                                // On RC_SETTING_SYNC_FAILED the method calls itself, which
                                // schedules another delayed attempt with the same value; this
                                // repeats as long as that error is returned. Other errors are only
                                // logged.
                                if (e == RongIMClient.ErrorCode.RC_SETTING_SYNC_FAILED) {
                                    setItemTopStatus(conversationType, targetId, isCheck);
                                }
                            }
                        });
            }
        });
        downTimer.startDown(200, 200);
    }

    private void setItemNotification(final Conversation.ConversationType conversationType,
            final String targetId, final Conversation.ConversationNotificationStatus notificationStatus) {
        DownTimer downTimer = new DownTimer();
        downTimer.setListener(new DownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                RceLog.d("setConversationNotificationStatus,targetId:" + targetId, " value: start");
                RongIM.getInstance()
                        .setConversationNotificationStatus(conversationType, targetId, notificationStatus,
                                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                                    @Override
                                    public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                                        // A successful change posts OnUpdateConversationListEvent
                                        // so EventBus subscribers can refresh the conversation
                                        // list.
                                        EventBus.getDefault().post(new Event.OnUpdateConversationListEvent());
                                        RceLog.d("setConversationNotificationStatusSuccess,targetId:" + targetId,
                                                " value:" + conversationNotificationStatus.name());
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode e) {
                                        RceLog.d("setConversationNotificationStatusFailed,targetId:" + targetId, " value:" + e);
                                        // Same retry rule as setItemTopStatus: only
                                        // RC_SETTING_SYNC_FAILED schedules another delayed
                                        // attempt.
                                        if (e == RongIMClient.ErrorCode.RC_SETTING_SYNC_FAILED) {
                                            setItemNotification(conversationType, targetId, notificationStatus);
                                        }
                                    }
                                });
            }
        });
        downTimer.startDown(200, 200);
    }

    private void setConversationDisturb(boolean isChecked) {
        IMTask.IMKitApi.setConversationNotificationStatus(conversationType, targetId,
                isChecked ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY,
                null);
    }

    @Override
    public void onClick(View v) {
        // Clearing asks for confirmation first; the negative button does nothing.
        if (v.getId() == R.id.clearChatMessage) {
            PromptDialog dialog = PromptDialog.newInstance(v.getContext(), "",
                    getString(R.string.rce_clean_chat_message),
                    getString(R.string.rce_clear));
            dialog.setPositiveTextColor(getResources().getColor(R.color.rce_prompt_dialog_warning_button_color));
            dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            // The success toast shows only when the SDK returns true; any error
                            // shows the failure toast.
                            IMTask.IMKitApi.clearMessages(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    if (aBoolean) {
                                        Toast.makeText(ChatDetailActivity.this, R.string.rce_clean_chat_message_success, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode e) {
                                    Toast.makeText(ChatDetailActivity.this,
                                            getString(R.string.rce_clean_chat_message_failed), Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Remote history up to the current time is also cleaned, started right
                            // after the local clear without waiting for it and with no result
                            // callback.
                            RongIMClient.getInstance()
                                    .cleanRemoteHistoryMessages(conversationType, targetId, System.currentTimeMillis(), null);
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                        }
                    }).show();
        } else if (v.getId() == R.id.itv_msg_file) {
            Intent intent = new Intent(this, FileListActivity.class);
            // FileListActivity gets the Const keys, with the type passed as its int value.
            intent.putExtra(Const.TARGET_ID, targetId);
            intent.putExtra(Const.CONVERSATION_TYPE, conversationType.getValue());
            startActivity(intent);
        } else if (v.getId() == R.id.itv_msg_images) {
            Intent intent = new Intent(this, ConversationPicturesPreviewActivity.class);
            // This screen uses literal extra keys rather than the Const ones, so the preview
            // activity has to read "conversation_type" and "target_id".
            intent.putExtra("conversation_type", conversationType.getValue());
            intent.putExtra("target_id", targetId);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
