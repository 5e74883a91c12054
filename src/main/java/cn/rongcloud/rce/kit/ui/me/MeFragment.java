/*
 * Shows the signed-in user's profile card and a menu of entries, and keeps the moment reminders
 * and the update badge current. onCreate registers with EventBus and the network monitor, and
 * onCreateView fills the card from the cached staff record, starts the update check and runs both
 * moment queries. The two queries write the shared fields unReadCount and hasNewFeed, and
 * updateRedMarker folds those fields into one signal for the host's RemindVersionCallback.
 * onResume, the event subscribers and the staff observer refresh the name and portrait as newer
 * data arrives, and onDestroy removes all three registrations.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.rongcloud.common.manager.CacheManager;
import cn.rongcloud.common.manager.SettingUrlBean;
import cn.rongcloud.common.networkstatus.NetWorkChangeManager;
import cn.rongcloud.common.networkstatus.NetWorkMonitor;
import cn.rongcloud.common.networkstatus.NetWorkState;
import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.config.MomentModule;
import cn.rongcloud.rce.kit.ui.IntentRequestCode;
import cn.rongcloud.rce.kit.ui.favorites.activity.FavoritesListActivity;
import cn.rongcloud.rce.kit.ui.oa.RceWebViewActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.kit.ui.util.Utils;
import cn.rongcloud.rce.kit.update.RemindVersionCallback;
import cn.rongcloud.rce.kit.update.UpdateApp;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.event.PinEvent;
import cn.rongcloud.rce.lib.glide.RceGlideManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.sealmeeting.util.FileUtil;
import cn.rongcloud.widget.PromptDialog;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.kit.event.MomentEvent;
import io.rongcloud.moment.lib.RongMomentClient;
import io.rongcloud.moment.lib.model.repo.FeedNewRepo;
import io.rongcloud.moment.lib.model.repo.UnreadCountRepo;
import io.rongcloud.moment.lib.net.callback.MomentUICallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click handler for every menu row and as a staff-change observer, which
 * onCreateView registers with UserTask.
 */
public class MeFragment extends Fragment
        implements View.OnClickListener, UserTask.StaffChangedObserver {

    private static final String TAG = "MeFragment";

    private TextView nameTextView;
    private TextView phoneTextView;
    private ImageView portraitImageView;
    /**
     * Listener supplied by the host. It stays null until setNotificationVersionListener is called,
     * and while it is null, update and moment results reach no badge.
     */
    private RemindVersionCallback remindCallback;
    /**
     * Result of the last successful update check. It is null until one arrives and is passed to
     * AboutActivity when that row is clicked.
     */
    private AppVersionInfo versionInfo;
    private String updateUrl;
    private ImageView aboutRed;
    /**
     * Snapshot taken from the cache in onCreateView. onResume compares its version against the
     * copy fetched from the server.
     */
    private StaffInfo staffInfo;
    private TextView tvMomentRemind;
    private View viewRemind;
    /**
     * Count from the last getUnreadCount result. updateRedMarker reads it together with
     * hasNewFeed.
     */
    private int unReadCount;
    /**
     * Set when getFeedNew reports new posts and cleared only by ClearMomentUpdateEvent.
     */
    private boolean hasNewFeed = false;
    private int remindCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the @Subscribe handlers receive events for
        // the whole fragment lifetime.
        EventBus.getDefault().register(this);
        // This registration is what routes network changes to onNetWorkStateChange, which is
        // annotated with NetWorkMonitor.
        NetWorkChangeManager.getInstance().register(this);
    }

    @Nullable @Override
    public View onCreateView(
            final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.rce_fragment_me, container, false);

        portraitImageView = view.findViewById(R.id.img_user_portrait);
        nameTextView = view.findViewById(R.id.tv_user_name);
        phoneTextView = view.findViewById(R.id.tv_user_phone);

        view.findViewById(R.id.ll_set_user_info).setOnClickListener(this);
        view.findViewById(R.id.liv_me_favorites).setOnClickListener(this);
        view.findViewById(R.id.liv_me_setting).setOnClickListener(this);
        view.findViewById(R.id.liv_me_jiaocheng).setOnClickListener(this);
        view.findViewById(R.id.liv_me_feedback).setOnClickListener(this);
        view.findViewById(R.id.rce_kefu_item).setOnClickListener(this);
        view.findViewById(R.id.rce_down_item).setOnClickListener(this);
        aboutRed = view.findViewById(R.id.rce_about_red);
        RelativeLayout aboutRl = view.findViewById(R.id.rce_about_item);
        aboutRl.setOnClickListener(this);

        View momentAll = view.findViewById(R.id.liv_all_moment);
        View meMoment = view.findViewById(R.id.liv_me_moment);
        View division = view.findViewById(R.id.rce_divider_wallet);
        tvMomentRemind = view.findViewById(R.id.tv_moment_remind);
        viewRemind = view.findViewById(R.id.view_moment_remind);

        // The cached record fills the card at once. onResume later fetches the server copy.
        staffInfo = CacheTask.getInstance().getMyStaffInfo();
        if (staffInfo != null) {
            updatePortraitImage(staffInfo);
            nameTextView.setText(staffInfo.getName());
            phoneTextView.setText(staffInfo.getMobile());
        }

        // The moment rows get click listeners and become visible only when the module is enabled
        // and the user is not a visitor. Otherwise the rows and their divider are GONE, so their
        // branches in onClick are never reached.
        if (MomentModule.isEnabled() && staffInfo.getUserType() != UserType.VISITOR) {
            momentAll.setOnClickListener(this);
            momentAll.setVisibility(View.VISIBLE);
            meMoment.setOnClickListener(this);
            meMoment.setVisibility(View.VISIBLE);
            division.setVisibility(View.VISIBLE);
        } else {
            momentAll.setVisibility(View.GONE);
            meMoment.setVisibility(View.GONE);
            division.setVisibility(View.GONE);
        }
        // Removed again in onDestroy.
        UserTask.getInstance().addStaffChangedObserverObserver(this);
        RceLog.e(TAG, "目前安装的App的versionCode: " + Utils.getVersionCode(getActivity()));
        // The result arrives asynchronously, so whether anything is forwarded depends on
        // remindCallback being set by then.
        UpdateApp.checkUpdate(
                getActivity(),
                new Callback<AppVersionInfo>() {
                    @Override
                    public void onSuccess(AppVersionInfo appVersionInfo) {
                        versionInfo = appVersionInfo;
                        // With non-null info and a callback set, the callback is told true. The
                        // about red dot appears only when the installed versionCode is lower:
                        // installed 10 against served 12 shows it, while 12 against 12 does not.
                        // The download URL is stored in either case for the About screen.
                        if (versionInfo != null) {
                            RceLog.e(TAG, "提醒更新");
                            if (remindCallback != null) {
                                remindCallback.onChanged(true);
                                if (Utils.getVersionCode(getActivity()) < versionInfo.getVersionCode()) {
                                    RceLog.e(
                                            TAG,
                                            "服务下发下来的versionCode: " + versionInfo.getVersionCode());
                                    RceLog.e(
                                            TAG,
                                            "目前安装的App的versionCode: "
                                                    + Utils.getVersionCode(getActivity()));
                                    aboutRed.setVisibility(View.VISIBLE);
                                }
                                updateUrl = versionInfo.getDownloadUrl();
                            }
                        } else {
                            // A null result takes the forced-update path and reports false to the
                            // callback.
                            RceLog.e(TAG, "强制更新");
                            remindCallback.onChanged(false);
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        RceLog.e(TAG, errorCode.toString());
                    }
                });

        // Both moment queries run on every view creation, and their results reach the host through
        // updateRedMarker.
        loadFeedNewMoment();
        loadUnReadMoment();
        return view;
    }

    /** 是否有新的磁场发布 */
    private void loadFeedNewMoment() {
        // The in-memory last feed id is preferred. When it is empty, the id stored in the database
        // is used instead.
        String lastFeedId = RongMomentClient.getInstance().getLastFeedId();
        if (TextUtils.isEmpty(lastFeedId)) {
            lastFeedId = RongMomentClient.getInstance().getLastFeedIdFromDb();
        }
        RongMomentClient.getInstance()
                .getFeedNew(
                        lastFeedId,
                        new MomentUICallback<FeedNewRepo>() {
                            @Override
                            public void onSuccessOnUiThread(FeedNewRepo feedNewRepo) {
                                // Only a positive result changes state. A false result neither
                                // hides viewRemind nor clears hasNewFeed; only
                                // ClearMomentUpdateEvent does that.
                                if (feedNewRepo.isHasNew()) {
                                    viewRemind.setVisibility(View.VISIBLE);
                                    hasNewFeed = true;
                                    updateRedMarker();
                                }
                            }
                        });
    }
    /** 消息未读数 */
    private void loadUnReadMoment() {
        RongMomentClient.getInstance()
                .getUnreadCount(
                        new MomentUICallback<UnreadCountRepo>() {
                            @Override
                            public void onSuccessOnUiThread(UnreadCountRepo unreadCountRepo) {
                                // The count picks a display bucket. Zero or less hides the label.
                                // 1 to 99 shows the number on the circle width. 100 to 999 uses
                                // the wider background with rce_message_unread_count_99. Anything
                                // larger uses the circle width with rce_no_read_message. For
                                // example, 150 falls in the wider bucket.
                                unReadCount = unreadCountRepo.getCount();
                                if (unReadCount <= 0) {
                                    tvMomentRemind.setVisibility(View.GONE);
                                } else if (unReadCount < 100) {
                                    tvMomentRemind.setVisibility(View.VISIBLE);
                                    setRemindViewParms(true);
                                    tvMomentRemind.setText(String.valueOf(unReadCount));
                                } else if (unReadCount <= 999) {
                                    tvMomentRemind.setVisibility(View.VISIBLE);
                                    setRemindViewParms(false);
                                    tvMomentRemind.setText(
                                            getString(R.string.rce_message_unread_count_99));
                                } else {
                                    tvMomentRemind.setVisibility(View.VISIBLE);
                                    setRemindViewParms(true);
                                    tvMomentRemind.setText(getString(R.string.rce_no_read_message));
                                }
                                // Runs for every result, so a count that drops to zero clears the
                                // host badge unless hasNewFeed is still set.
                                updateRedMarker();
                            }
                        });
    }

    @Override
    public void onResume() {
        // Fetches the current user's record from the server each time the screen resumes, keyed by
        // the id in the cached snapshot.
        super.onResume();
        // 更新信息
        UserTask.getInstance()
                .getStaffInfoFromServer(
                        staffInfo.getUserId(),
                        new SimpleResultCallback<StaffInfo>() {
                            @Override
                            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                                if (staffInfo != null) {
                                    // The user name is cached whenever the server returns a
                                    // record, whatever its version.
                                    CacheManager.getInstance().cacheUserName(staffInfo.getName());
                                }

                                // A server record with a higher version wins. For example, cached
                                // version 3 against server version 5 shows the server's portrait,
                                // name and mobile, while 5 against 5 re-shows the snapshot. The
                                // snapshot field itself is not replaced, so later resumes still
                                // compare against the onCreateView version.
                                if (MeFragment.this.staffInfo.getVersion() < staffInfo.getVersion()) {
                                    // 更新头像
                                    updatePortraitImage(staffInfo);
                                    // 更新姓名
                                    nameTextView.setText(staffInfo.getName());
                                    // 更新手机号
                                    phoneTextView.setText(staffInfo.getMobile());
                                } else {
                                    // 更新头像
                                    updatePortraitImage(MeFragment.this.staffInfo);
                                    // 更新姓名
                                    nameTextView.setText(MeFragment.this.staffInfo.getName());
                                    // 更新手机号
                                    phoneTextView.setText(MeFragment.this.staffInfo.getMobile());
                                }
                            }
                        });

        // Re-queries the unread count each time the screen comes back into view.
        loadUnReadMoment();
    }

    /**
     * Called by UserTask when staff data changes. A non-empty alias replaces the name. That same
     * display name is pushed into the IM user info cache together with the parsed portrait URI.
     */
    @Override
    public void onChanged(StaffInfo staffInfo) {
        // 更新头像
        updatePortraitImage(staffInfo);
        // 更新姓名
        String name = staffInfo.getName();
        if (!TextUtils.isEmpty(staffInfo.getAlias())) {
            name = staffInfo.getAlias();
        }
        nameTextView.setText(name);
        // 更新IM侧用户信息缓存
        UserInfo userInfo =
                new UserInfo(staffInfo.getUserId(), name, Uri.parse((staffInfo.getPortraitUrl())));
        IMTask.IMKitApi.refreshUserInfoCache(userInfo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_set_user_info) {
            // Re-reads the cache rather than the field, so the visitor check uses the current
            // record. A null record opens the staff profile screen.
            StaffInfo staffInfo = CacheTask.getInstance().getMyStaffInfo();
            Intent intent;
            if (staffInfo != null && staffInfo.getUserType() == UserType.VISITOR) {
                intent = new Intent(getActivity(), SetMyVisitorProfileActivity.class);
            } else {
                intent = new Intent(getActivity(), SetMyStaffProfileActivity.class);
            }
            // The result comes back to onActivityResult under the same request code.
            startActivityForResult(intent, IntentRequestCode.SET_UPDATE_PERSONAL_INFO);
        } else if (v.getId() == R.id.liv_me_favorites) {
            startActivity(new Intent(getActivity(), FavoritesListActivity.class));
        } else if (v.getId() == R.id.liv_all_moment) {
            // The callback ignores its result, so only the launch itself matters here.
            MomentModule.startPublicMomentActivity(
                    v,
                    new SimpleResultCallback<Boolean>() {
                        @Override
                        public void onSuccessOnUiThread(Boolean aBoolean) {}
                    });
        } else if (v.getId() == R.id.liv_me_setting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (v.getId() == R.id.rce_about_item) {
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            // Both extras are null when the update check has not succeeded, or when no callback
            // was set at the time it did.
            intent.putExtra("app_download_url", updateUrl);
            intent.putExtra("app_download_version_info", versionInfo);
            startActivity(intent);

        } else if (v.getId() == R.id.liv_me_moment) {
            MomentModule.startPrivateMomentActivity(
                    v,
                    RongIMClient.getInstance().getCurrentUserId(),
                    new SimpleResultCallback<Boolean>() {
                        @Override
                        public void onSuccessOnUiThread(Boolean aBoolean) {}
                    });
        } else if (v.getId() == R.id.liv_me_jiaocheng) {
            Intent intent = new Intent(getActivity(), RceWebViewActivity.class);
            // Web entries are looked up by key in CacheManager, and the entry's URL and name
            // become the web view's extras, with sharing hidden.
            SettingUrlBean urlBean = CacheManager.getInstance().getH5Bean("tutorial");
            intent.putExtra(Const.URL, urlBean.getUrl());
            intent.putExtra("hideShare", true);
            intent.putExtra("title", urlBean.getName());

            startActivity(intent);

        } else if (v.getId() == R.id.liv_me_feedback) {
            Intent intent = new Intent(getActivity(), RceWebViewActivity.class);
            SettingUrlBean feedback = CacheManager.getInstance().getH5Bean("feedback");
            intent.putExtra(Const.URL, feedback.getUrl());
            intent.putExtra("title", feedback.getName());
            intent.putExtra("hideShare", true);
            startActivity(intent);

        } else if (v.getId() == R.id.rce_kefu_item) {
            // The positive button decodes a bundled drawable and saves it to the gallery. If
            // decoding returns null, nothing is saved.
            PromptDialog promptDialog = new PromptDialog(getContext(), "提示", true, "保存本地");
            promptDialog.setPromptButtonClickedListener(
                    new PromptDialog.OnPromptButtonClickedListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            Bitmap bitmap =
                                    BitmapFactory.decodeResource(
                                            getContext().getResources(), R.drawable.ic_kefu);
                            if (bitmap != null) {
                                FileUtil.saveImageToGallery(getActivity(), bitmap);
                            }
                        }

                        @Override
                        public void onNegativeButtonClicked() {}
                    });
            promptDialog.show();
        } else if (v.getId() == R.id.rce_down_item) {
            // The positive button copies the address shown in the dialog text to the clipboard.
            // The toast appears only when the clipboard service is available.
            PromptDialog promptDialog =
                    PromptDialog.newInstance(
                            getContext(),
                            "提示",
                            "请复制地址到浏览器下载：\nhttps://app.example",
                            "一键复制");
            promptDialog.setPromptButtonClickedListener(
                    new PromptDialog.OnPromptButtonClickedListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            ClipboardManager clipboardManager =
                                    (ClipboardManager)
                                            getContext()
                                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            if (clipboardManager != null) {
                                String clipboardString = "https://app.example";
                                clipboardManager.setText(clipboardString);
                                ToastUtil.showToast("复制成功");
                            }
                        }

                        @Override
                        public void onNegativeButtonClicked() {}
                    });
            promptDialog.show();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentEvent.FeedHaveNewEvent newEvent) {
        // Reloads from the moment client instead of reading anything from the event itself.
        loadFeedNewMoment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentEvent.UnReadCountEvent unReadCountEvent) {
        // Same approach as the feed event: the count is fetched again and the badges are
        // recomputed.
        loadUnReadMoment();
    }

    /**
     * 设置数字背景view大小
     *
     * @param isCircle true 为圆形background
     */
    private void setRemindViewParms(boolean isCircle) {
        // Casts to RelativeLayout params, so this relies on the label's parent being a
        // RelativeLayout. The size-18 dimension gives the circle, and the size-24 dimension gives
        // the wider background used for longer text.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) tvMomentRemind.getLayoutParams();
        if (isCircle) {
            params.width = getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_18);
        } else {
            params.width = getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_24);
        }
        tvMomentRemind.setLayoutParams(params);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event.ClearMomentUpdateEvent clearMomentEvent) {
        // Hides the new-feed dot and clears the flag, then recomputes, so the host badge can still
        // show a nonzero unread count.
        viewRemind.setVisibility(View.GONE);
        hasNewFeed = false;
        updateRedMarker();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results from the profile screen are read.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == IntentRequestCode.SET_UPDATE_PERSONAL_INFO) {
                // A returned portrait is loaded directly at size 26, and the change is announced.
                // When both portrait and name come back, two change events are posted.
                String portrait = data.getStringExtra(Const.PORTRAIT);
                if (!TextUtils.isEmpty(portrait)) {
                    RceGlideManager.getInstance().loadPortrait(portrait, 26, portraitImageView);
                    // 发送个人信息变更通知
                    EventBus.getDefault().post(new PinEvent.PinUserInfoChangeEvent());
                }
                // A returned name updates the label and reloads the portrait from the cached
                // record before announcing the change.
                String name = data.getStringExtra(Const.NAME);
                if (!TextUtils.isEmpty(name)) {
                    nameTextView.setText(name);
                    updatePortraitImage(CacheTask.getInstance().getMyStaffInfo());
                    // 发送个人信息变更通知
                    EventBus.getDefault().post(new PinEvent.PinUserInfoChangeEvent());
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the three registrations made in onCreate and onCreateView.
        EventBus.getDefault().unregister(this);
        NetWorkChangeManager.getInstance().unregister(this);
        UserTask.getInstance().removeStaffChangedObserver(this);
        super.onDestroy();
    }

    /** 在Activity提供给Fragment的小红点提示设置监听 */
    public void setNotificationVersionListener(RemindVersionCallback callback) {
        // The update callback and updateRedMarker read this field. Results that arrive before it
        // is set are not forwarded until the next refresh.
        remindCallback = callback;
    }

    private void updatePortraitImage(StaffInfo staffInfo) {
        // The portrait URL is used when present. Otherwise the user id goes to loadPortrait with
        // the same size and default drawable.
        if (!TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
            RceGlideManager.getInstance()
                    .loadPortrait(
                            staffInfo.getPortraitUrl(),
                            portraitImageView,
                            26,
                            R.drawable.rc_default_portrait);
        } else {
            RceGlideManager.getInstance()
                    .loadPortrait(
                            staffInfo.getUserId(),
                            portraitImageView,
                            26,
                            R.drawable.rc_default_portrait);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        // Acts only on events for the signed-in user, compared by id against the cached record.
        // Unlike onChanged, it shows the plain name without the alias check.
        StaffInfo staffInfo = event.getStaffInfo();
        if (staffInfo.getUserId()
                .equals(CacheTask.getInstance().getMyStaffInfo().getUserId())) {
            // 更新姓名
            nameTextView.setText(staffInfo.getName());
            // 更新头像
            updatePortraitImage(staffInfo);
            // 更新IM侧用户信息缓存
            UserTask.getInstance().updateCurrentUserInfo(staffInfo);
        }
    }

    /** 标负责小红点的展示与隐藏 */
    private void updateRedMarker() {
        // Priority is the unread count, then the new-feed flag, then nothing. For example, unread
        // 3 with new feed sends (true, 3), unread 0 with new feed sends (true, 0), and unread 0
        // without new feed sends (false, 0).
        if (remindCallback != null) {
            if (this.unReadCount > 0) {
                remindCallback.onMomentUnReadMessage(true, unReadCount);
            } else if (this.unReadCount <= 0 && hasNewFeed) {
                remindCallback.onMomentUnReadMessage(true, 0);
            } else {
                remindCallback.onMomentUnReadMessage(false, 0);
            }
        }
    }
    @NetWorkMonitor(monitorFilter = NetWorkState.WIFI)
    public void onNetWorkStateChange(NetWorkState netWorkState) {
        // Both the monitor filter and this check limit the reload to the WIFI state, so other
        // state changes do nothing.
        if (netWorkState == NetWorkState.WIFI) {
            loadUnReadMoment();
        }
    }
}
