/*
 * Sets up the RongCloud IM SDK for the app and connects it to the rest of the app. onInit
 * configures servers and initializes IMCenter. It then installs listeners for received messages,
 * connection status, user info lookups, conversation list gestures, message interception and send
 * events. Received messages fan out to registered ReceiveMessageRouters. Outgoing messages pass
 * through a chain of SendMessageRouters and then a friendship check for private chats, while
 * connection changes go to EventBus, ConnectStateObservers and the TaskDispatcher. The login,
 * relogin, logout and inactivity hooks connect or log out the IM client using the token kept in
 * CacheTask, and onInit creates two of the three router and observer lists, so it must run before
 * those are used.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.rongcloud.common.application.MultiDexApp;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.config.model.RongIMInfo;
import cn.rongcloud.rce.lib.event.Event;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.message.UpdateStatusMessage;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.lib.utils.NetIsolationUtil;

import io.rong.common.CountDownTimer;
import io.rong.imkit.IMCenter;
import io.rong.imkit.MessageInterceptor;
import io.rong.imkit.RongIM;
import io.rong.imkit.config.ConversationListBehaviorListener;
import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversationlist.model.BaseUiConversation;
import io.rong.imkit.conversationlist.model.GatheredConversation;
import io.rong.imkit.event.actionevent.ClearEvent;
import io.rong.imkit.event.actionevent.DeleteEvent;
import io.rong.imkit.event.actionevent.DownloadEvent;
import io.rong.imkit.event.actionevent.InsertEvent;
import io.rong.imkit.event.actionevent.MessageEventListener;
import io.rong.imkit.event.actionevent.RecallEvent;
import io.rong.imkit.event.actionevent.RefreshEvent;
import io.rong.imkit.event.actionevent.SendEvent;
import io.rong.imkit.event.actionevent.SendMediaEvent;
import io.rong.imkit.notification.RongNotificationManager;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.userinfo.UserDataProvider;
import io.rong.imkit.widget.dialog.OptionsPopupDialog;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.InitOption;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Single shared instance reached through getInstance; the on* methods override ITask hooks and
 * drive connecting and logging out of the IM client.
 */
public class IMTask extends ITask {
  /**
   * Static handles to the kit and lib clients, assigned in onInit and null until it has run; the
   * send interceptor's history lookup reads IMLibApi.
   */
  public static RongIM IMKitApi;
  public static RongIMClient IMLibApi;

  private Context mContext;

  /**
   * Observers told of each connection status change on the UI thread; the list is created in
   * onInit, so add and remove calls made earlier are dropped by their null checks.
   */
  private List<ConnectStateObserver> connectStateObservers;

  /**
   * Routers offered each received message; the list is created in onInit and add/remove have no
   * null check, so registering a router before onInit throws a NullPointerException.
   */
  private ArrayList<ReceiveMessageRouter> mReceiveMessageRouters;
  /**
   * Ordered chain applied to every outgoing message by the interceptor; created with the instance,
   * so send routers may be registered before onInit, and registration order is the order they run.
   */
  private ArrayList<SendMessageRouter> mSendMessageRouters = new ArrayList<>();
  /**
   * A single slot: adding an observer replaces any previous one, and removing clears the slot
   * whatever argument is passed.
   */
  private ConversationClickObserver conversationClickObserver;

  private CountDownTimer countDownTimer;

  private IMTask() {
  }

  /**
   * Holder idiom: the instance is built when SingleTonHolder is first loaded, on the first
   * getInstance call, and the JVM runs that class initialization once.
   */
  private static class SingleTonHolder {
    private static IMTask sIns = new IMTask();
  }

  public static IMTask getInstance() {
    return SingleTonHolder.sIns;
  }

  /**
   * Configures and starts the SDK, then wires the listeners in order: receive, connection status,
   * user info provider, read receipt and conversation list settings, the message interceptor and
   * the message event listener. Each call adds another receive listener and another message event
   * listener, so one call per process is expected.
   */
  @Override public void onInit(Context context,
      final TaskDispatcher taskDispatcher) {
    super.onInit(context, taskDispatcher);
    mContext = context;

    RongIMInfo info = FeatureConfigManager.getInstance().getRongIMInfo();

    // set navi server
    if (!TextUtils.isEmpty(info.getNaviServer())) {
      // Custom navigation and media servers are applied only when a navigation server is
      // configured, and before IMCenter.init; with none configured the SDK defaults stay.
      RongIMClient.setServerInfo(info.getNaviServer(), info.getMediaServer());
    }

    // set stats server
    if (!TextUtils.isEmpty(info.getStatsServer())) {
      // The statistics domain is likewise overridden only when one is configured.
      RongIMClient.setStatisticDomain(info.getStatsServer());
    }

    // disable kickout
    RongIMClient.getInstance().setReconnectKickEnable(false);

    RongCoreClient.getInstance().enableSingleProcess(true);

    Log.d("❤️", "RongIM.init");

    // Push is enabled through the init option, and IMCenter is bound to the application object
    // rather than to the context passed in.
    InitOption initOption = new InitOption.Builder().enablePush(true).build();
    IMCenter.init(MultiDexApp.getApp(), info.getAppKey(), initOption);
    // Clears any notifications the SDK has already posted, right after init.
    RongNotificationManager.getInstance().clearAllNotification();

    Log.d("❤️", "融云.init" + info.getAppKey());

    //设置接收IM消息的监听器
    RongIM.addOnReceiveMessageListener(
        new RongIMClient.OnReceiveMessageWrapperListener() {
          // Every router is called, even after one reports the message handled, and the result is
          // true if any returned true. Example: routers A, B and C return false, true and false;
          // all three run and true is returned. The mention check runs only when no router claimed
          // the message.
          @Override
          public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
            RceLog.d("WMMZITASK", "onReceive:" + message.getObjectName());
            boolean isProcess = false;
            Iterator<ReceiveMessageRouter> iter = mReceiveMessageRouters.iterator();
            while (iter.hasNext()) {
              ReceiveMessageRouter router = iter.next();
              if (router.onReceived(message, left, hasPackage, offline)) {
                isProcess = true;
              }
            }
            if (!isProcess) {
              isProcess = handleMentionedMessage(message);
            }
            RceLog.d("WMMZITASK", "onReceive isProcess:" + isProcess);
            return isProcess;
          }
        });

    // Each status change goes three ways: an EventBus IMConnectionStatusChangeEvent, the
    // ConnectStateObservers, and for three statuses the TaskDispatcher, as handled below.
    RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {

      //监听连接状态
      @Override
      public void onChanged(final ConnectionStatus status) {
        RceLog.d("❤️", "onChanged : " + status);
        EventBus.getDefault().post(new Event.IMConnectionStatusChangeEvent(status));
        // Observers are notified through the UI handler, so they run on the UI thread and may
        // touch views; the status is captured as final for that reason.
        taskDispatcher.getUiHandler().post(new Runnable() {
          @Override public void run() {
            for (ConnectStateObserver connectStateObserver : connectStateObservers) {
              connectStateObserver.onChanged(status);
            }
          }
        });

        // An invalid token starts a token refresh through AuthTask; the new token is cached before
        // reconnecting, so later connectToken and resumeConnect calls read the fresh one.
        if (status.equals(ConnectionStatus.TOKEN_INCORRECT)) {

          AuthTask.getInstance().refreshToken(new SimpleResultCallback<String>() {
            @Override public void onSuccessOnUiThread(String refreshToken) {
              CacheTask.getInstance().cacheToken(refreshToken);

              RongIM.connect(refreshToken, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String userId) {
                  taskDispatcher.connectSuccess(userId);
                }

                @Override
                public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                  Log.e("WMMZITASK", "connectChange refresh connect onError: " + errorCode);
                  if (errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT)) {
                    Log.e("WMMZITASK", "onError: RC_CONN_TOKEN_INCORRECT");
                  }
                  // A blocked account is reported as a connect failure and returns here, before
                  // the user id fallback below.
                  if (errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_USER_BLOCKED)) {
                    // 账号被屏蔽/封禁
                    taskDispatcher.connectFail(errorCode);
                    return;
                  }

                  // For any other error the connect still counts as a success if the client
                  // reports a non-empty current user id; a null or empty id is passed on as
                  // connectFail with the same error code.
                  String userId = RongIMClient.getInstance().getCurrentUserId();
                  if (userId != null && !userId.isEmpty()) {
                    taskDispatcher.connectSuccess(userId);
                  } else {
                    taskDispatcher.connectFail(errorCode);
                  }
                }

                @Override
                public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

                }
              });
            }
          });
        } else if (status.equals(ConnectionStatus.CONN_USER_BLOCKED)) {
          // 账号被屏蔽/封禁
          taskDispatcher.reLogin(ReLoginType.TYPE_ACCOUNT_DISABLE);
        } else if (status.equals(ConnectionStatus.CONNECTED)) {
          // CONNECTED hands the client's current user id to the dispatcher; connects started with
          // a null callback, as in connectToken and resumeConnect, report success only through
          // this branch.
          taskDispatcher.connectSuccess(RongIMClient.getInstance().getCurrentUserId());
        }
      }
    });

    // The provider never returns data directly. It starts an async lookup and returns null, and
    // the fetched UserInfo is pushed into the SDK cache through refreshUserInfoCache when it
    // arrives; an empty id throws a RuntimeException instead.
    RongUserInfoManager.getInstance().setUserInfoProvider(new UserDataProvider.UserInfoProvider() {
      @Override public UserInfo getUserInfo(final String userId) {
        RceLog.e("IMTask", "setUserInfoProvider 用户数据");
        if (TextUtils.isEmpty(userId)) {
          throw new RuntimeException("userId can't be null");
        }
        // The file transfer robot is looked up as a robot user; every other id is looked up as
        // staff.
        if (userId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
          UserTask.getInstance()
              .getRobotUserInfo(FeatureConfigManager.getInstance().getFileTransferRobotId(),
                  new SimpleResultCallback<UserBasicInfo>() {
                    @Override public void onSuccessOnUiThread(UserBasicInfo userBasicInfo) {
                      Uri portraitUri;
                      // With no portrait URL, a default avatar is generated from the robot's name
                      // and id and used as the portrait Uri.
                      if (TextUtils.isEmpty(userBasicInfo.getPortraitUrl())) {
                        String avatarUri = DefaultPortraitGenerate.generateDefaultAvatar(
                            userBasicInfo.getName(), userBasicInfo.getId());
                        portraitUri = Uri.parse(avatarUri);
                      } else {
                        portraitUri = Uri.parse(userBasicInfo.getPortraitUrl());
                      }
                      String userName = userBasicInfo.getName();
                      UserInfo userInfo = new UserInfo(userId, userName, portraitUri);
                      RongIM.getInstance().refreshUserInfoCache(userInfo);
                    }
                  });
        } else {
          UserTask.getInstance().getStaffInfo(userId, new SimpleResultCallback<StaffInfo>() {
            @Override public void onSuccessOnUiThread(StaffInfo staff) {
              Uri portraitUri;
              // The approval robot keeps its own portrait and never gets a generated avatar; an
              // empty URL becomes an empty Uri.
              if (staff.getUserId().equals(FeatureConfigManager.getInstance().getApprovalRobotId())) {
                String url =
                    TextUtils.isEmpty(staff.getPortraitUrl()) ? "" : staff.getPortraitUrl();
                portraitUri = Uri.parse(url);
              } else {
                // Other staff with no portrait URL get a generated default avatar built from the
                // staff record.
                if (TextUtils.isEmpty(staff.getPortraitUrl())) {
                  String avatarUri = DefaultPortraitGenerate.generateDefaultAvatar(staff);
                  portraitUri = Uri.parse(avatarUri);
                } else {
                  portraitUri = Uri.parse(staff.getPortraitUrl());

                  RceLog.d(IMTask.class.getSimpleName(), "Scheme: " + portraitUri.getScheme());
                  RceLog.d(IMTask.class.getSimpleName(), "Host: " + portraitUri.getHost());
                  RceLog.d(IMTask.class.getSimpleName(), "Port: " + portraitUri.getPort());

                  // A stored portrait URL is run through NetIsolationUtil: when the result is not
                  // intercepted, the URL it returns replaces the original; when it is intercepted,
                  // the original Uri is kept.
                  NetIsolationUtil.IsolationResult isolationResult =
                      NetIsolationUtil.isIMIsolationDetection(portraitUri.toString());
                  if (!isolationResult.isIntercept()) {
                    portraitUri = Uri.parse(isolationResult.getUrl());
                  }
                }
              }

              String userName = staff.getName();
              UserInfo userInfo = new UserInfo(userId, userName, portraitUri);
              // A null alias is stored as an empty string so the cached UserInfo always carries an
              // alias.
              String alias = staff.getAlias() != null ? staff.getAlias() : "";
              userInfo.setAlias(alias);

              RceLog.d(IMTask.class.getSimpleName(), "portraitUrl: " + portraitUri.toString());
              RongIM.getInstance().refreshUserInfoCache(userInfo);
            }
          });
        }

        // Returning null leaves the lookup to the callbacks above, which refresh the cache later.
        return null;
      }
    }, true);

    // These four conversation types get read receipts, set both on RongIM and in the feature
    // config below.
    Conversation.ConversationType[] types =
        new Conversation.ConversationType[] {
                Conversation.ConversationType.PRIVATE,
            Conversation.ConversationType.GROUP,
            Conversation.ConversationType.ENCRYPTED,
            Conversation.ConversationType.SYSTEM
        };
    // 阅读回执
    RongIM.getInstance().setReadReceiptConversationTypeList(types);
    RongIM.getInstance().enableNewComingMessageIcon(true);
    // 开启未读消息数目显示
    RongIM.getInstance().enableUnreadMessageIcon(true);
    // 开启消息引用功能
    RongConfigCenter.featureConfig().enableReference(true);

    // 阅读回执
    RongConfigCenter.featureConfig().enableReadReceipt(types);

    //会话列表behavior监听
    RongConfigCenter.conversationListConfig()
        .setBehaviorListener(new ConversationListBehaviorListener() {
          // Portrait taps go to the registered observer; with none registered, false leaves the
          // tap to the kit.
          @Override public boolean onConversationPortraitClick(Context context,
              Conversation.ConversationType conversationType, String targetId) {
            if (conversationClickObserver != null) {
              return conversationClickObserver.onConversationPortraitClick(context,
                  conversationType, targetId);
            }
            return false;
          }

          @Override public boolean onConversationPortraitLongClick(Context context,
              Conversation.ConversationType conversationType, String targetId) {
            return false;
          }

          // Long press always returns true, so the kit's own menu is replaced by the options
          // dialog built here.
          @Override public boolean onConversationLongClick(Context context, View view,
              BaseUiConversation baseUiConversation) {
            final Conversation conversation = baseUiConversation.mCore;
            // The conversation whose target id is SHENQING is consumed with no menu at all.
            if (conversation.getTargetId().equals("SHENQING")) {
              return true;
            }
            final boolean isTop = conversation.isTop();
            final boolean isGatherConversation =
                baseUiConversation instanceof GatheredConversation;
            // Gathered and encrypted conversations offer only a remove item at index 0; all others
            // offer set or cancel top at index 0 and remove at index 1. The click handler below
            // depends on this layout.
            String[] items = null;
            //会话列表弹窗选项
            if (isGatherConversation || conversation.getConversationType()
                .equals(Conversation.ConversationType.ENCRYPTED)) {
              items = new String[] {
                  context.getResources()
                      .getString(io.rong.imkit.R.string.rc_conversation_list_dialog_remove)
              };
            } else {
              // These strings are looked up by name with getIdentifier, so they must exist in the
              // app package's resources; a missing name yields id 0 and getString then throws
              // Resources.NotFoundException.
              String cancelTop = context.getResources().getString(context.getResources()
                  .getIdentifier("rce_conversation_list_dialog_cancel_top", "string",
                      context.getPackageName()));
              String setTop = context.getResources().getString(context.getResources()
                  .getIdentifier("rce_conversation_list_dialog_set_top", "string",
                      context.getPackageName()));
              // The first label shows the action to take: set top when the conversation is not
              // pinned, cancel top when it is.
              items = new String[] {
                  !isTop ? setTop : cancelTop,
                  context.getResources().getString(context.getResources()
                      .getIdentifier("rce_conversation_list_dialog_remove", "string",
                          context.getPackageName()))
              };
            }
            OptionsPopupDialog.newInstance(context, items)
                .setOptionsPopupDialogListener(
                    new OptionsPopupDialog.OnOptionsItemClickedListener() {
                      @Override
                      public void onOptionsItemClicked(int which) {
                        // Index 0 means remove for encrypted or gathered rows and toggle top for
                        // the rest, so the branches test the type before the top setting.
                        if (which == 0) {
                          if (conversation.getConversationType()
                              .equals(Conversation.ConversationType.ENCRYPTED)) {
                            // After a successful removal, the read status is synced up to the
                            // conversation's sent time, so other clients of the same account also
                            // see it as read.
                            IMCenter.getInstance()
                                .removeConversation(conversation.getConversationType(),
                                    conversation.getTargetId(),
                                    new RongIMClient.ResultCallback<Boolean>() {
                                      @Override public void onSuccess(Boolean aBoolean) {
                                        if (aBoolean) {
                                          RongIMClient.getInstance()
                                              .syncConversationReadStatus(
                                                  conversation.getConversationType(),
                                                  conversation.getTargetId(),
                                                  conversation.getSentTime(), null);
                                        }
                                      }

                                      @Override public void onError(RongIMClient.ErrorCode e) {

                                      }
                                    });
                          } else if (isGatherConversation) {
                            //删除聚合会话
                            RongIM.getInstance()
                                .getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                                  // Removes every conversation of the gathered type one at a time
                                  // with no callback; a null or empty list does nothing.
                                  @Override
                                  public void onSuccess(List<Conversation> conversations) {
                                    if (conversations != null && conversations.size() > 0) {
                                      for (Conversation conversation : conversations) {
                                        //删除聚合会话
                                        IMCenter.getInstance()
                                            .removeConversation(conversation.getConversationType(),
                                                conversation.getTargetId(), null);
                                      }
                                    }
                                  }

                                  @Override public void onError(RongIMClient.ErrorCode e) {

                                  }
                                }, conversation.getConversationType());
                          } else if (FeatureConfigManager.getInstance()
                              .getConversationSetting()
                              .isConversationStatus()) {
                            // When conversation status syncing is enabled in config,
                            // ConversationTask updates it first and the local pin changes only
                            // when that reports true; otherwise only the local pin is changed.
                            ConversationTask.getInstance()
                                .setConversationTop(conversation.getConversationType(),
                                    conversation.getTargetId(), !isTop,
                                    new BooleanResultCallback() {
                                      @Override
                                      public void onTrueOnUiThread() {
                                        IMTask.this.setItemTopStatus(
                                            conversation.getConversationType(),
                                            conversation.getTargetId(), !isTop);
                                      }
                                    });
                          } else {
                            IMTask.this.setItemTopStatus(conversation.getConversationType(),
                                conversation.getTargetId(), !isTop);
                          }
                        } else if (which == 1) {
                          // Index 1 exists only in the two-item menu, so this branch always
                          // removes a normal conversation and then syncs its read status.
                          IMCenter.getInstance()
                              .removeConversation(conversation.getConversationType(),
                                  conversation.getTargetId(),
                                  new RongIMClient.ResultCallback<Boolean>() {
                                    @Override public void onSuccess(Boolean aBoolean) {
                                      if (aBoolean) {
                                        RongIMClient.getInstance()
                                            .syncConversationReadStatus(
                                                conversation.getConversationType(),
                                                conversation.getTargetId(),
                                                conversation.getSentTime(), null);
                                      }
                                    }

                                    @Override public void onError(RongIMClient.ErrorCode e) {

                                    }
                                  });
                        }
                      }
                    })
                .show();
            return true;
          }

          @Override public boolean onConversationClick(Context context, View view,
              BaseUiConversation baseUiConversation) {
            // Conversation taps go to the observer; with none registered, false leaves the tap to
            // the kit.
            if (conversationClickObserver != null) {
              return conversationClickObserver.onConversationClick(context, view,
                  baseUiConversation);
            }
            return false;
          }
        });

    connectStateObservers = new ArrayList<>();

    mReceiveMessageRouters = new ArrayList<>();
    IMKitApi = RongIM.getInstance();
    IMLibApi = RongIMClient.getInstance();

    // Registers UpdateStatusMessage so the SDK can decode that custom message type.
    RongIMClient.registerMessageType(UpdateStatusMessage.class);

    IMLibApi.setRLogLevel(5);
    // Installed after IMLibApi is assigned, because the interceptor's delete callback calls
    // IMLibApi.getHistoryMessages.
    setSendMessageListener();

    // Only send events are acted on here; the other event types are received and ignored.
    IMCenter.getInstance().addMessageEventListener(new MessageEventListener() {
      @Override public void onSendMessage(SendEvent sendEvent) {
        // A send that reports ERROR together with a sensitive-word block has its status forced
        // to READ and saved.
        if (sendEvent.getEvent() == SendEvent.ERROR
            && sendEvent.getCode() == RongIMClient.ErrorCode.RC_MSG_BLOCKED_SENSITIVE_WORD) {
          sendEvent.getMessage().setSentStatus(Message.SentStatus.READ);
          IMCenter.getInstance().setMessageSentStatus(sendEvent.getMessage(), null);
        }
      }

      @Override public void onDownloadMessage(DownloadEvent downloadEvent) {

      }

      @Override public void onClearMessages(ClearEvent clearEvent) {

      }

      @Override public void onDeleteMessage(DeleteEvent deleteEvent) {

      }

      @Override public void onRefreshEvent(RefreshEvent refreshEvent) {

      }

      @Override public void onInsertMessage(InsertEvent insertEvent) {

      }

      @Override public void onSendMediaMessage(SendMediaEvent sendMediaEvent) {

      }

      @Override public void onRecallEvent(RecallEvent recallEvent) {

      }
    });
  }

  /**
   * Pins (isCheck true) or unpins a conversation once a 300 ms android.os timer finishes, since
   * onTick does nothing. On success it only logs and fetches the conversation for more logging. On
   * RC_SETTING_SYNC_FAILED it calls itself again, so each such failure schedules another attempt
   * 300 ms later; other errors are only logged.
   */
  private void setItemTopStatus(Conversation.ConversationType conversationType, String targetId,
      boolean isCheck) {
    new android.os.CountDownTimer(300L, 300L) {

      @Override public void onTick(long millisUntilFinished) {

      }

      @Override public void onFinish() {
        RceLog.d("setConversationToTop,targetId:" + targetId,
            "isCheck:" + isCheck + " value: start");
        RongIM.getInstance()
            .setConversationToTop(conversationType, targetId, isCheck, true,
                new RongIMClient.ResultCallback<Boolean>() {
                  @Override public void onSuccess(final Boolean value) {
                    RceLog.d("setConversationToTopSuccess,targetId:" + targetId,
                        "isCheck:" + isCheck + " value:" + value);

                    RongIM.getInstance()
                        .getConversation(conversationType, targetId,
                            new RongIMClient.ResultCallback<Conversation>() {
                              @Override public void onSuccess(Conversation conversation) {
                                RceLog.d("setConversationToTopSuccess,targetId:" + targetId,
                                    "isCheck:" + isCheck + " value:");
                              }

                              @Override public void onError(RongIMClient.ErrorCode e) {
                                RceLog.d("setConversationToTopSuccess,targetId:" + targetId,
                                    "isCheck:" + isCheck + " value:");
                              }
                            });
                  }

                  @Override public void onError(final RongIMClient.ErrorCode e) {
                    RceLog.d("setConversationToTopFailed,targetId:" + targetId,
                        "isCheck:" + isCheck + " value:" + e);
                    if (e == RongIMClient.ErrorCode.RC_SETTING_SYNC_FAILED) {
                      IMTask.this.setItemTopStatus(conversationType, targetId, isCheck);
                    }
                  }
                });
      }
    }.start();
  }

  /**
   * The token is cached before connecting, so resumeConnect and a null-token connectToken can read
   * it back later.
   */
  @Override public void onLoginSuccess(String accessToken, StaffInfo staffInfo) {
    CacheTask.getInstance().cacheToken(accessToken);
    RceLog.i("❤️", "onLoginSuccess, do connect");
    connectToken(accessToken);
  }

  /**
   * A null token falls back to the cached one. Any current connection is dropped first, and
   * connect gets no callback, so the outcome is seen only through the connection status listener
   * set in onInit.
   */
  void connectToken(String accessToken) {
    if (accessToken == null) {
      accessToken = CacheTask.getInstance().getToken();
    }
    RceLog.i("❤️", "connectToken, do connect");
    RongIM.getInstance().disconnect();
    RongIM.connect(accessToken, null);
  }

  /**
   * Relogin, logout and going inactive all end the same way, with a full RongIM logout.
   */
  @Override public void onReLogin(ReLoginType reLoginType) {
    RceLog.d("WMMZITASK", "onReLogin");
    RongIM.getInstance().logout();
  }

  @Override public void onLogout() {
    RceLog.d("WMMZITASK", "onLogout");
    RongIM.getInstance().logout();
  }

  @Override public void onInactive() {
    RceLog.d("WMMZITASK", "onInactive");
    RongIM.getInstance().logout();
  }

  /**
   * Only a blocked account is handled: login fails with USER_BLOCKED and CacheTask clears all its
   * caches. Other error codes are ignored here.
   */
  @Override public void onConnectFail(RongIMClient.ConnectionErrorCode errorCode) {
    if (errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_USER_BLOCKED)) {
      // 账号被屏蔽/封禁
      taskDispatcher.loginFail(RceErrorCode.USER_BLOCKED, null);
      CacheTask.getInstance().clearAllCache();
    }
  }

  /**
   * 恢复连接
   */
  public void resumeConnect() {
    // Reconnects with the cached token. Unlike connectToken it does not disconnect first, and its
    // result also arrives only through the status listener.
    String token = CacheTask.getInstance().getToken();
    RongIM.connect(token, null);
  }

  public void addConnectStateObserver(ConnectStateObserver connectStateObserver) {
    if (connectStateObservers != null) {
      connectStateObservers.add(connectStateObserver);
    }
  }

  public void removeConnectStateObserver(ConnectStateObserver connectStateObserver) {
    if (connectStateObservers != null) {
      connectStateObservers.remove(connectStateObserver);
    }
  }

  public void addReceiveMessageRouter(ReceiveMessageRouter receiveMessageRouter) {
    mReceiveMessageRouters.add(receiveMessageRouter);
  }

  public void removeReceiveMessageRouter(ReceiveMessageRouter receiveMessageRouter) {
    mReceiveMessageRouters.remove(receiveMessageRouter);
  }

  public void addSendMessageRouter(SendMessageRouter sendMessageRouter) {
    mSendMessageRouters.add(sendMessageRouter);
  }

  public void removeSendMessageRouter(SendMessageRouter sendMessageRouter) {
    mSendMessageRouters.remove(sendMessageRouter);
  }

  public void removeConversation(Conversation.ConversationType type, String userId,
      RongIMClient.ResultCallback<Boolean> callback) {
    IMCenter.getInstance().removeConversation(type, userId, callback);
  }

  /**
   * Receives each status on the UI thread, after the EventBus event for the same change has been
   * posted.
   */
  public interface ConnectStateObserver extends ITaskObserver {
    void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus);
  }

  /**
   * Reads the client's live status, so it is true only while the SDK currently reports
   * CONN_USER_BLOCKED.
   */
  public boolean isAccountBlocked() {
    RongIMClient.ConnectionStatusListener.ConnectionStatus status =
        RongIMClient.getInstance().getCurrentConnectionStatus();
    RceLog.i(RongIMClient.class.getSimpleName(), "isAccountBlocked-status:" + status);
    return status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONN_USER_BLOCKED);
  }

  /**
   * Return true to mark the message handled; every router is still called, and any true makes the
   * receive listener return true.
   */
  public interface ReceiveMessageRouter {
    boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
  }

  /**
   * onSend returns the message to pass on, possibly changed, or null to block the send; an onSent
   * that returns true stops later routers and intercepts the sent message.
   */
  public interface SendMessageRouter {
    Message onSend(Message message);

    boolean onSent(Message message);
  }

  /**
   * Only one observer is held at a time; returning true from either method consumes the tap.
   */
  public interface ConversationClickObserver extends ITaskObserver {

    boolean onConversationPortraitClick(Context context, Conversation.ConversationType type,
        String targetId);

    boolean onConversationClick(Context context, View view, BaseUiConversation baseUiConversation);
  }

  public void addConversationClickObserver(ConversationClickObserver conversationClickObserver) {
    this.conversationClickObserver = conversationClickObserver;
  }

  public void removeConversationClickObserver(ConversationClickObserver conversationClickObserver) {
    this.conversationClickObserver = null;
  }

  private boolean handleMentionedMessage(Message message) {
    boolean isMention = false;
    if (message.getContent().getMentionedInfo() != null) {
      MentionedInfo mentionedInfo = message.getContent().getMentionedInfo();
      if (!mentionedInfo.getType().equals(MentionedInfo.MentionedType.ALL) && mentionedInfo.getType()
          .equals(MentionedInfo.MentionedType.PART) && mentionedInfo.getMentionedUserIdList() != null) {
        if (mentionedInfo.getMentionedUserIdList()
            .contains(RongIMClient.getInstance().getCurrentUserId())) {
        }
      }
    }
    return isMention;
  }

  /**
   * 设置发送消息监听
   */
  private void setSendMessageListener() {
    // One interceptor covers received, about-to-send, sent and inserted messages; each method
    // returns true to stop the kit's normal handling of that message.
    RongIM.getInstance().setMessageInterceptor(new MessageInterceptor() {
      // Only group member change notices are intercepted. For quit or kick, the notice shows
      // normally (false) when the current user is the operator, the group manager or one of the
      // removed users. Otherwise it is deleted locally and true is returned. Example: A kicks B
      // while C, who is not the manager, is logged in, so C's copy is deleted and hidden.
      @Override
      public boolean interceptReceivedMessage(final Message message, int left, boolean hasPackage,
          boolean offline) {
        MessageContent content = message.getContent();
        if (content instanceof GroupMemberChangedNotifyMessage) {
          GroupMemberChangedNotifyMessage msg = (GroupMemberChangedNotifyMessage) content;
          GroupMemberChangedNotifyMessage.GroupActionType actionType = msg.getActionType();
          if (actionType == GroupMemberChangedNotifyMessage.GroupActionType.ACTION_QUIT
              || actionType == GroupMemberChangedNotifyMessage.GroupActionType.ACTION_KICK) {
            List<String> targetUserIds = msg.getTargetUserIds();
            String operatorId = msg.getOperatorId();
            // A notice without a target list or an operator is left alone.
            if (targetUserIds == null || operatorId == null) {
              return false;
            }
            boolean outgroup = false;
            String groupId = msg.getGroupId();
            String managerId = GroupTask.getInstance().getGroupManagerId(groupId);
            String currentUserId = RongIM.getInstance().getCurrentUserId();
            // A null manager id becomes empty so the equals call below cannot throw.
            if (managerId == null) {
              managerId = "";
            }
            if (operatorId.equals(currentUserId) || managerId.equals(currentUserId)) {
              outgroup = true;
            }
            for (String targetUserId : targetUserIds) {
              if (targetUserId.equals(currentUserId)) {
                outgroup = true;
                break;
              }
            }

            if (outgroup) {
              return false;
            }
          } else if (actionType == GroupMemberChangedNotifyMessage.GroupActionType.ACTION_UNSUPPORT) {
            // An unsupported action removes the whole group conversation and hides the notice.
            IMCenter.getInstance()
                .removeConversation(Conversation.ConversationType.GROUP, message.getTargetId(),
                    null);
            return true;
          } else {
            // Any other action type shows normally.
            return false;
          }

          // The delete and its follow-up run asynchronously; true is returned straight away,
          // whatever their outcome.
          int[] messageIds = { message.getMessageId() };
          RongIM.getInstance()
              .deleteMessages(message.getConversationType(), message.getTargetId(), messageIds,
                  new RongIMClient.ResultCallback<Boolean>() {
                    @Override public void onSuccess(Boolean aBoolean) {
                      if (aBoolean) {
                        // After a successful delete, up to 3 of the group's history messages are
                        // fetched with -1 as the starting id. If none come back, the group
                        // conversation is removed; otherwise a GroupMemberChangeEvent carrying the
                        // deleted message id is posted.
                        IMLibApi.getHistoryMessages(Conversation.ConversationType.GROUP,
                            message.getTargetId(), -1, 3, new RongIMClient.ResultCallback<List<Message>>() {
                              @Override
                              public void onSuccess(List<Message> messages) {
                                if (messages == null || messages.size() == 0) {
                                  IMCenter.getInstance()
                                      .removeConversation(Conversation.ConversationType.GROUP,
                                          message.getTargetId(), null);
                                  return;
                                }
                                EventBus.getDefault().post(
                                    new cn.rongcloud.rce.lib.model.Event.GroupMemberChangeEvent(
                                        message.getTargetId(), message.getMessageId()));
                              }

                              @Override
                              public void onError(RongIMClient.ErrorCode errorCode) {
                                RceLog.e("WMMZITASK", errorCode.getMessage());
                              }
                            });
                      }
                    }

                    @Override public void onError(RongIMClient.ErrorCode errorCode) {
                      RceLog.e("WMMZITASK", errorCode.getMessage());
                    }
                  });

          return true;
        }
        return false;
      }

      // Returning true stops the send. After the routers and the file name cleanup, a private
      // message goes through when both sides are staff, when the target is a two-way friend, or
      // when the target is the file transfer robot. Any other message is blocked and shown only as
      // local inserts.
      @Override
      public boolean interceptOnSendMessage(Message message) {
        // Routers run in order, each receiving the previous router's result. If a router returns
        // null, the send is intercepted (true).
        for (SendMessageRouter sendMessageRouter : mSendMessageRouters) {
          // Checked before each router, so a null from one router ends the chain before the next
          // one runs. Example: with routers R1 and R2, R1 returns null, so the next pass returns
          // true and R2 never sees the message.
          if (message == null) {
            return true;
          }
          message = sendMessageRouter.onSend(message);
        }
        if (message == null) {
          return true;
        }

        // remove spaces from file names
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof FileMessage) {
          FileMessage fileMessage = (FileMessage) messageContent;
          String fileName = fileMessage.getName();
          // Only space characters are removed, so "my report v2.pdf" becomes "myreportv2.pdf";
          // tabs and other whitespace are kept.
          fileMessage.setName(fileName.replaceAll(" ", ""));
        }

        final Conversation.ConversationType conversationType = message.getConversationType();
        final String targetId = message.getTargetId();
        // Group and other non-private messages skip the friendship check and are sent.
        if (conversationType != Conversation.ConversationType.PRIVATE) {
          return false;
        }
        // Both profiles come from the local database; a missing one makes isStaff false, and the
        // friend checks then decide.
        StaffInfo targetInfo = UserTask.getInstance().getStaffInfoFromDB(targetId);
        StaffInfo myInfo = UserTask.getInstance().getStaffInfoFromDB(RongIMClient.getInstance().getCurrentUserId());
        if (isStaff(targetInfo) && isStaff(myInfo)) {
          return false;
        }

        boolean isFileRobot =
            FeatureConfigManager.getInstance().getFileTransferRobotId().equals(targetId);
        boolean isFriend = FriendTask.getInstance().isFriend(targetId);
        boolean isSingleFriend = FriendTask.getInstance().isFriendUnidirectional(targetId);

        // A two-way friend passes: isFriend true and isFriendUnidirectional false. A one-way
        // friend or a non-friend is blocked unless the target is the file transfer robot.
        if ((isFriend && !isSingleFriend) || isFileRobot) {
          return false;
        }

        // The blocked content is kept in the chat as a local outgoing copy marked FAILED, and an
        // information notice marked SENT is inserted with the add-friends tip as its text and the
        // action string as its extra.
        RongIM.getInstance()
            .insertOutgoingMessage(conversationType, targetId, Message.SentStatus.FAILED,
                message.getContent(), null);

        String tip = context.getString(
            context.getResources()
                .getIdentifier("rce_please_add_friends_first", "string", context.getPackageName()));
        InformationNotificationMessage informationNotificationMessage =
            InformationNotificationMessage.obtain(tip);
        informationNotificationMessage.setExtra(context.getString(context.getResources()
            .getIdentifier("rce_add_friends_action", "string", context.getPackageName())));
        RongIM.getInstance()
            .insertOutgoingMessage(conversationType, targetId, Message.SentStatus.SENT,
                informationNotificationMessage, null);

        // true makes the kit drop the real send, so only the two local inserts remain in the
        // conversation.
        return true;
      }

      @Override
      public boolean interceptOnSentMessage(Message message) {
        // Stops at the first router that returns true, so later routers don't see the message;
        // with no routers the sent message is not intercepted.
        for (SendMessageRouter sendMessageRouter : mSendMessageRouters) {
          if (sendMessageRouter.onSent(message)) {
            return true;
          }
        }

        return false;
      }

      @Override
      public boolean interceptOnInsertIncomingMessage(Conversation.ConversationType conversationType,
          String targetId, String senderId, Message.ReceivedStatus receivedStatus,
          MessageContent messageContent, long sentTime) {
        // None of the three insert hooks intercepts anything; they all return false.
        return false;
      }

      @Override
      public boolean interceptOnInsertOutgoingMessage(Conversation.ConversationType conversationType,
          String targetId, Message.SentStatus sentStatus, MessageContent messageContent, long sentTime,
          RongIMClient.ResultCallback<Message> resultCallback) {
        return false;
      }

      @Override
      public boolean interceptOnInsertOutgoingMessage(Conversation.ConversationType conversationType,
          String targetId, Message.SentStatus sentStatus, MessageContent messageContent, long sentTime) {
        return false;
      }
    });
  }

  /**
   * 是否是职员
   */
  private boolean isStaff(StaffInfo info) {
    // A null profile counts as non-staff, so a user missing from the local database never passes
    // the staff check.
    if (info != null) {
      return info.getUserType() == UserType.STAFF;
    }
    return false;
  }

  public void removeAllEncryptedConversaion(HttpClientHelper.Callback<GsonBaseInfo> callback) {
  }

}
