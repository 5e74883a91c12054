/*
 * Receives an image, GIF or text with a web link shared from another app through an ACTION_SEND
 * intent, lists the user's private and group conversations, and sends the shared item to the one
 * the user taps. onCreateView builds the list, then runs initIM and initData, after a config sync
 * when MainActivity.isCreate is false. initIM reuses a live IM connection or sets one up. Either
 * way it loads the conversation list. initData stores what was shared in fields: imgUrl, shareType
 * and the link fields. A tap opens a confirm dialog, and sendShareMessage sends the message,
 * finishing the activity on success. Conversation titles and portraits come from the IMKit cache
 * or from server lookups, and a latch waits for every lookup before filtering the list.
 */
package cn.rongcloud.rce.kit.share;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.common.manager.GlideLoadInfo;
import cn.rongcloud.common.manager.GlideManager;
import cn.rongcloud.common.share.linktask.Callback;
import cn.rongcloud.common.share.linktask.LinkPreviewTask;
import cn.rongcloud.common.share.model.Link;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.MainActivity;
import cn.rongcloud.rce.kit.ui.util.FileUtils;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.PortraitUtils;
import cn.rongcloud.widget.LoadingDialog;

import io.rong.imkit.RongIM;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;

public class ShareListFragment extends Fragment {
    private static final String TAG = "ShareListFragment";
    /**
     * Replaced whole by each conversation load. The click handlers index into it with adapter
     * positions, so it has to be the same list the adapter was last given.
     */
    private List<Conversation> conversationList = new ArrayList<>();
    private ShareAdapter adapter;
    private IMTask.ConnectStateObserver connectStateObserver;
    private Uri imgUrl;
    public static final String GIF_TYPE = "image/gif";
    public static final String GIF_TYPE_UPPER_CASE = "image/GIF";
    /**
     * linkUrl keeps the whole EXTRA_TEXT, while link keeps only the first web URL found in it. The
     * rich message carries link, and the dialog shows linkUrl.
     */
    private String linkTitle, description, link, linkImage, linkUrl;
    /**
     * Holds 0 until initData picks a ShareType code (1, 2 or 3), and a tap does nothing while it
     * is 0. When an intent carries both a stream and EXTRA_TEXT, the text branch runs second and
     * leaves LINK here.
     */
    private int shareType;
    /**
     * Dismissed by initData, the link preview and every send callback. Shown only after a share is
     * confirmed in one of the dialogs.
     */
    private LoadingDialog loadingDialog;
    private LinearLayout noResultLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.rce_fragment_conversation_list_extension, container, false);
        noResultLayout = view.findViewById(R.id.rc_conversation_list_empty_layout);
        loadingDialog = LoadingDialog.create(getActivity());
        RecyclerView recyclerView = view.findViewById(R.id.rce_share_rv);
        // The adapter starts with the empty list. initIMConversationListView hands it loaded lists
        // later through refresh.
        adapter = new ShareAdapter(conversationList, getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        /**
         * 如果是从 mainActivity 直接启动的 ShareList，则不再进行配置的读取
         */
        if (!MainActivity.isCreate) {
            // 从其他App分享启动时，先同步配置再初始化IM
            TaskManager.getInstance().syncConfigIfNeed(new TaskManager.SyncConfigCallback() {
                @Override
                public void onFailSyncConfig(RceErrorCode errorCode) {
                    Log.e(TAG, "Retrieving feature configurations fails.");
                }

                @Override
                public void onSuccessSyncConfig() {
                    Log.e(TAG, "onSuccessSyncConfig: ");
                    PortraitUtils.init(getContext());
                    initIM();
                    initData();
                }
            });
        } else {
            initIM();
            initData();
        }
        /*
         *点击事件
         **/
        adapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                if (ShareType.IMG.getShareType() == shareType) {
                    shareImg(position, ShareType.IMG);
                }
                if (ShareType.GIF.getShareType() == shareType) {
                    shareImg(position, ShareType.GIF);
                }
                if (ShareType.LINK.getShareType() == shareType) {
                    shareLink(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        return view;
    }

    /**
     * Loads conversations at once when the client is already CONNECTED. Otherwise it initialises
     * TaskManager with an app-server config, and only its success callback logs in from cache,
     * loads the list and registers the connection observer.
     */
    private void initIM() {
        Log.e("share", "initIM");
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            initIMConversationListView();
            Log.e("share", "CONNECTED");
        } else {
            String appServer = "https://server.example:1443/api";
            EABConfig config = new EABConfig.Builder()
                    .setAppServer(appServer)
                    .build();
            TaskManager.init(getActivity(), config, null, true, new TaskManager.SyncConfigCallback() {
                @Override
                public void onFailSyncConfig(RceErrorCode errorCode) {
                    RceLog.e(TAG, "get config failure cause of " + errorCode);
                    Log.e("share", "onFailSyncConfig");
                }

                @Override
                public void onSuccessSyncConfig() {
                    // The list is requested right after loginWithCache. The observer added by
                    // initListener then loads it again each time the state turns CONNECTED, which
                    // covers a load made before the connection was up.
                    AuthTask.getInstance().loginWithCache();
                    initIMConversationListView();
                    initListener();
                    Log.e("share", "onSuccessSyncConfig");
                }
            });
        }
    }


    /**
     * Acts only on ACTION_SEND with extras. A stream is checked by isSharedStreamAllowed and
     * decoded once to prove it is a picture, then copied into local storage. EXTRA_TEXT switches
     * the share to a link and starts a preview fetch to fill in missing link details.
     */
    private void initData() {
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            Bundle bundle = intent.getExtras();
            String action = intent.getAction();
            ContentResolver contentResolver = getActivity().getContentResolver();
            if ((Intent.ACTION_SEND.equals(action)) && bundle != null) {
                if (bundle.containsKey(Intent.EXTRA_STREAM)
                        && isSharedStreamAllowed(bundle.getParcelable(Intent.EXTRA_STREAM))) { // Get resource path from intent
                    imgUrl = bundle.getParcelable(Intent.EXTRA_STREAM);
                    // A null MIME type matches neither GIF constant, so the image is handled as a
                    // still picture.
                    String type = contentResolver.getType(imgUrl); // Gets the MIME type of the data
                    InputStream imgInputStream = null;
                    try {
                        imgInputStream = contentResolver.openInputStream(imgUrl);
                        // BitmapFactory returns null when the bytes are not a decodable image. For
                        // a GIF it yields one still frame.
                        Bitmap bitmap = BitmapFactory.decodeStream(imgInputStream, null, new BitmapFactory.Options());
                        // If openInputStream throws, its FileNotFoundException is an IOException,
                        // so the catch below gets it as well.
                        imgInputStream.close();
                        // A stream that decodes to no picture fails as one that cannot be read.
                        if (bitmap == null) {
                            throw new IOException("no picture in " + imgUrl);
                        }
                        if (GIF_TYPE.equals(type) || GIF_TYPE_UPPER_CASE.equals(type)) {
                            imgUrl = Uri.parse("file://" + FileUtils.saveGifCopyToDisk(getContext(), imgUrl.toString()));
                            shareType = ShareType.GIF.getShareType();
                        } else {
                            imgUrl = Uri.parse("file://" + FileUtils.saveBitmapToLocal(getContext(), bitmap, imgUrl.toString()));
                            shareType = ShareType.IMG.getShareType();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.rce_share_error, Toast.LENGTH_SHORT).show();
                    }
                    // Runs on both the success and the failure path, so the loading dialog never
                    // outlives the image handling.
                    loadingDialog.dismiss();
                }
                if (bundle.containsKey(Intent.EXTRA_TEXT)) {
                    shareType = ShareType.LINK.getShareType();
                    // Bundle.get returns Object, so each extra is cast. A non-String value under
                    // one of these keys would throw here.
                    String text = (String) bundle.get(Intent.EXTRA_TEXT);
                    linkTitle = (String) bundle.get(Intent.EXTRA_TITLE);
                    linkUrl = (String) bundle.get(Intent.EXTRA_TEXT);
                    linkImage = (String) bundle.get(Intent.EXTRA_SUBJECT);
                    description = (String) bundle.get("android.intent.extra.description");
                    // Patterns.WEB_URL finds the first URL anywhere in the text. If none is found,
                    // link stays null and the preview task is started with null.
                    Matcher linkMatcher = Patterns.WEB_URL.matcher(text);
                    if (linkMatcher.find()) {
                        link = linkMatcher.group(0);
                    }
                    Callback callback = new Callback() {
                        @Override
                        public void onSuccess(Link link) {
                            if (linkImage == null) {
                                linkImage = link.getImage();
                            }
                            if (description == null) {
                                description = link.getDescription();
                            }
                            if (linkTitle == null) {
                                linkTitle = link.getTitle();
                            }
                            if (description == null || description.isEmpty()) {
                                description = linkTitle;
                            }
                            if (linkUrl == null) {
                                linkUrl = link.getUrl();
                            }
                            // Dismissed only on success. On failure or a malformed URL, the fields
                            // keep whatever the intent supplied.
                            loadingDialog.dismiss();

                        }

                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onMalformedUrl() {

                        }
                    };
                    new LinkPreviewTask(getActivity(), link, callback).start();
                }
            }
        }

    }


    /**
     * Allows content URIs unless their authority resolves to a provider of this app's own package.
     * An authority that resolves to no provider is allowed. File URIs are allowed unless they
     * point at the app's data directory or inside it. Null URIs, a missing context and any other
     * scheme are refused, which stops a share from reading this app's own provider or private
     * files.
     */
    private boolean isSharedStreamAllowed(Uri uri) {
        if (uri == null || getContext() == null) {
            return false;
        }
        String scheme = uri.getScheme();
        String packageName = getContext().getPackageName();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String authority = uri.getAuthority();
            if (authority == null) {
                return false;
            }
            ProviderInfo info = getContext().getPackageManager().resolveContentProvider(authority, 0);
            return info == null || !packageName.equals(info.packageName);
        }
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            if (path == null) {
                return false;
            }
            try {
                // Canonical paths resolve ".." and symbolic links, so a path like dataDir +
                // "/x/../y" is compared in its resolved form.
                String filePath = new File(path).getCanonicalPath();
                String dataDir = new File(getContext().getApplicationInfo().dataDir).getCanonicalPath();
                // The separator matters. With dataDir "/d/p", "/d/p/f" is refused, but "/d/pp/f"
                // is allowed because it does not start with "/d/p/".
                return !filePath.equals(dataDir) && !filePath.startsWith(dataDir + File.separator);
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Shows a preview of imgUrl in a dialog that only its buttons can close. The shareType
     * parameter shadows the field and chooses between sending an image and sending a GIF.
     */
    private void shareImg(int position, ShareType shareType) {
        final Dialog imgDialog = new Dialog(requireActivity());
        imgDialog.setContentView(R.layout.rce_share_img_dialog);
        imgDialog.setCancelable(false);
        ImageView imgage = imgDialog.findViewById(R.id.share_image);
        imgage.setImageURI(imgUrl);
        Button ok = imgDialog.findViewById(R.id.share_ok);
        Button cacel = imgDialog.findViewById(R.id.share_cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is resolved when OK is pressed, against whatever conversationList
                // holds then. This can be a list replaced by a reload after the dialog opened.
                Conversation conversation = conversationList.get(position);
                sendShareMessage(shareType, conversation.getConversationType(), conversation.getTargetId());
                imgDialog.dismiss();
                // The loading dialog stays up until one of the send callbacks dismisses it.
                loadingDialog.show();
            }
        });
        cacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgDialog.dismiss();
            }
        });
        imgDialog.show();
    }

    /**
     * Builds the link confirm dialog from linkTitle, linkUrl and linkImage as they stand when the
     * dialog opens. A preview that has not answered yet leaves the values from the intent,
     * possibly null.
     */
    private void shareLink(int position) {
        final Dialog linkDialog = new Dialog(requireActivity());
        linkDialog.setContentView(R.layout.rce_share_link_dialog);
        linkDialog.setCancelable(false);
        TextView title = linkDialog.findViewById(R.id.share_title);
        LinearLayout link_layout = linkDialog.findViewById(R.id.share_from_layout);
        TextView conent = linkDialog.findViewById(R.id.share_content);
        conent.setText(linkTitle);
        TextView from = linkDialog.findViewById(R.id.share_from);
        link_layout.setVisibility(View.VISIBLE);
        from.setText(linkUrl);
        ImageView linkImg = linkDialog.findViewById(R.id.share_link_image);
        GlideLoadInfo loadInfo = new GlideLoadInfo(linkImage);
        // Glide loads linkImage into the dialog, with the logo drawable passed alongside it.
        GlideManager.getInstance().loadImgBase(loadInfo, linkImg, R.drawable.logo_img_ppp, 0, null);
        title.setVisibility(View.GONE);
        Button ok = linkDialog.findViewById(R.id.share_ok);
        Button cacel = linkDialog.findViewById(R.id.share_cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Conversation conversation = conversationList.get(position);
                sendShareMessage(ShareType.LINK, conversation.getConversationType(), conversation.getTargetId());
                linkDialog.dismiss();
                loadingDialog.show();
            }
        });
        cacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkDialog.dismiss();
            }
        });
        linkDialog.show();
    }

    private void initListener() {
        // Reloads the whole list on every change to CONNECTED, not just the first, so one fragment
        // can start several loads.
        connectStateObserver = new IMTask.ConnectStateObserver() {
            @Override
            public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus state) {
                if (state == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    initIMConversationListView();
                }
            }
        };
        IMTask.getInstance().addConnectStateObserver(connectStateObserver);
    }


    /**
     * Asks the IM client for private and group conversations. When there are none, it shows the
     * empty layout and leaves the previous list in place. Otherwise it shows the raw list at once,
     * fills each row's title and portrait, and filters the list once every lookup has called done.
     */
    private void initIMConversationListView() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (conversations == null || conversations.size() == 0) {
                    noResultLayout.setVisibility(View.VISIBLE);
                    return;
                } else {
                    noResultLayout.setVisibility(View.GONE);
                }
                conversationList = conversations;
                // Rows appear before their names are known and are updated one by one through
                // refreshItem.
                adapter.refresh(conversationList);
                // Every path in getConversationInfoByKit and getConversationInfo calls done
                // exactly once per conversation, and that is what lets this latch reach zero. A
                // path that skipped done would leave the list unfiltered.
                CountDownLatch conversationsCount = new CountDownLatch(conversations.size());
                // A copy is walked, as the last done may filter conversations within the loop.
                for (final Conversation conv : new ArrayList<>(conversations)) {
                    OnRefreshListener listener = new OnRefreshListener() {
                        @Override
                        public void done(Conversation c) {
                            // Each conversation object is updated in place by the lookup, so
                            // refreshing it redraws the new title and portrait.
                            adapter.refreshItem(c);
                            conversationsCount.countDown();
                            // The lookups answer on this (main) thread, so the filter runs once the
                            // last one is in, and the adapter is then given the filtered list. Clicks
                            // read conversationList, so it is this list too, also when a later load
                            // has replaced it meanwhile.
                            if (conversationsCount.getCount() > 0) {
                                return;
                            }
                            // 去除无标题的会话及群回执通知会话
                            for (Iterator<Conversation> iterator = conversations.iterator(); iterator.hasNext(); ) {
                                Conversation item = iterator.next();
                                if (TextUtils.isEmpty(item.getConversationTitle())) {
                                    iterator.remove();
                                } else if ("RCE:GrpRcvNtfy".equals(item.getObjectName())) {
                                    iterator.remove();
                                }
                            }
                            conversationList = conversations;
                            adapter.refresh(conversations);
                        }
                    };
                    // A cache hit calls done before this call returns. When every conversation is
                    // a cache hit, the filter runs inside this loop on its last pass.
                    getConversationInfoByKit(conv, listener);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                RceLog.e(TAG, "getConversationList was failed with error code:" + e);
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
    }


    /**
     * Always builds a SYSTEM conversation, whatever the target, with the given id and title.
     */
    public static Conversation createConversation(String targetId, String title) {
        return Conversation.obtain(Conversation.ConversationType.SYSTEM, targetId, title);

    }

    // 获取会话信息
    private void getConversationInfo(final Conversation conv, final OnRefreshListener refreshListener) {
        if (conv.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserTask.getInstance().getStaffInfo(conv.getTargetId(), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    conv.setConversationTitle(staffInfo.getName());
                    conv.setPortraitUrl(staffInfo.getPortraitUrl());
                    refreshListener.done(conv);
                }

                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    refreshListener.done(conv);
                }
            });
        } else {
            GroupTask.getInstance().getGroupInfo(conv.getTargetId(), new SimpleResultCallback<GroupInfo>() {
                @Override
                public void onSuccessOnUiThread(final GroupInfo groupInfo) {
                    if (groupInfo == null || TextUtils.isEmpty(groupInfo.getPortraitUrl())) {
                        // The conversation gets the generated portrait URI and the group name only
                        // after generation succeeds. If generation fails, done is called with the
                        // conversation untouched.
                        GroupTask.getInstance().generateAndRefreshGroupPortrait(groupInfo, new SimpleResultCallback<Uri>() {
                            @Override
                            public void onSuccessOnUiThread(Uri uri) {
                                conv.setPortraitUrl(String.valueOf(uri));
                                conv.setConversationTitle(groupInfo.getName());
                                refreshListener.done(conv);
                            }

                            @Override
                            public void onFailOnUiThread(RceErrorCode errorCode) {
                                refreshListener.done(conv);
                            }
                        });
                    } else {
                        conv.setConversationTitle(groupInfo.getName());
                        conv.setPortraitUrl(groupInfo.getPortraitUrl());
                        refreshListener.done(conv);
                    }
                }

                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    refreshListener.done(conv);
                }
            });
        }
    }

    /**
     * Uses IMKit's cached user or group info only when it has both a non-empty portrait URI and a
     * non-empty name. Example: a cached user with a name but an empty portrait falls back to
     * getConversationInfo.
     */
    private void getConversationInfoByKit(final Conversation conv, final OnRefreshListener listener) {

        if (conv.getConversationType() == Conversation.ConversationType.PRIVATE) {
            final UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(conv.getTargetId());
            if (userInfo != null && userInfo.getPortraitUri() != null && !TextUtils.isEmpty(userInfo.getPortraitUri().toString()) && !TextUtils.isEmpty(userInfo.getName())) {
                conv.setConversationTitle(userInfo.getName());
                conv.setPortraitUrl(String.valueOf(userInfo.getPortraitUri()));
                listener.done(conv);
            } else {
                getConversationInfo(conv, listener);
            }
        } else {
            final Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(conv.getTargetId());
            if (groupInfo != null && groupInfo.getPortraitUri() != null && !TextUtils.isEmpty(groupInfo.getPortraitUri().toString()) && !TextUtils.isEmpty(groupInfo.getName())) {
                conv.setConversationTitle(groupInfo.getName());
                conv.setPortraitUrl(String.valueOf(groupInfo.getPortraitUri()));
                listener.done(conv);
            } else {
                getConversationInfo(conv, listener);
            }
        }
    }


    /**
     * 刷新单个会话缓存的回调
     */
    interface OnRefreshListener {
        /**
         * Receives the same Conversation that was looked up, already updated or left as it was. It
         * is called once per lookup.
         */
        void done(Conversation conv);
    }


    /**
     * Sends plain text with null push content, push data and callback, so the outcome is not
     * reported back.
     */
    private void sendRemindMessage(Conversation.ConversationType conversationType, String targetId, String content) {
        TextMessage textMessage = TextMessage.obtain(content);
        RongIM.getInstance().sendMessage(conversationType, targetId, textMessage, null, null, null);
    }

    /**
     * Each constant carries a numeric code. The field shareType stores only that int, so
     * comparisons go through getShareType.
     */
    private enum ShareType {
        IMG(1),
        LINK(2),
        GIF(3);
        private int shareType;

        public int getShareType() {
            return shareType;
        }

        ShareType(int shareType) {
            this.shareType = shareType;
        }
    }

    /**
     * Picks the message from the ShareType code: ImageMessage or GIFMessage built from imgUrl, or
     * RichContentMessage built from the link fields. Each send's success callback shows a toast,
     * finishes the host activity and dismisses the loading dialog. Each error callback shows a
     * toast and dismisses the dialog.
     */
    private void sendShareMessage(final ShareType shareType, final Conversation.ConversationType conversationType, String targetId) {
        RongIMClient.SendImageMessageCallback sendImageMessageCallback = new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {
            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                Toast.makeText(getActivity(), R.string.rce_share_success, Toast.LENGTH_SHORT).show();
                if (getActivity() != null) {
                    getActivity().finish();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                if (errorCode.getValue() == 34003) {
                    long gifDataSize = ((GIFMessage) message.getContent()).getGifDataSize();
                    Log.e(TAG, "Gif图片过大，当前大小:" + gifDataSize);
                    Toast.makeText(getActivity(), R.string.rce_share_gif_to_large, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.rce_share_error, Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onProgress(io.rong.imlib.model.Message message, int i) {
            }
        };
        IRongCallback.ISendMediaMessageCallback sendMediaMessageCallback = new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onProgress(io.rong.imlib.model.Message message, int i) {
            }

            @Override
            public void onCanceled(io.rong.imlib.model.Message message) {
            }

            @Override
            public void onAttached(io.rong.imlib.model.Message message) {
            }

            // finish is guarded because the activity may be gone when the send answers. The toast
            // still calls getActivity.
            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                Toast.makeText(getActivity(), R.string.rce_share_success, Toast.LENGTH_SHORT).show();
                if (getActivity() != null) {
                    getActivity().finish();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                // Error code 34003 gets the GIF-too-large toast and a log of the GIF size read
                // from the message content. Any other code gets the general share error toast.
                if (errorCode.getValue() == 34003) {
                    long gifDataSize = ((GIFMessage) message.getContent()).getGifDataSize();
                    Log.e(TAG, "Gif图片过大，当前大小:" + gifDataSize);
                    Toast.makeText(getActivity(), R.string.rce_share_gif_to_large, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.rce_share_error, Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss();
            }
        };
        if (ShareType.IMG.getShareType() == shareType.getShareType()) {
            // The local copy is passed as both the thumbnail URI and the image URI. The true flag
            // asks for the full image.
            ImageMessage content = ImageMessage.obtain(imgUrl, imgUrl, true);
            Message imgMessage = Message.obtain(targetId, conversationType, content);
            RongIM.getInstance().sendMediaMessage(imgMessage, null, null, sendMediaMessageCallback);
        }
        if (ShareType.GIF.getShareType() == shareType.getShareType()) {
            GIFMessage gifMessage = GIFMessage.obtain(imgUrl);
            Message gifMessageKit = Message.obtain(targetId, conversationType, gifMessage);
            RongIM.getInstance().sendMediaMessage(gifMessageKit, null, null, sendMediaMessageCallback);
        }
        if (ShareType.LINK.getShareType() == shareType.getShareType()) {
            // Empty title or description falls back to fixed placeholder text. The URL sent is
            // link, the first URL pulled from the text, not the whole shared text.
            RichContentMessage messageContent = RichContentMessage.obtain(
                    TextUtils.isEmpty(linkTitle) ? "这里是标题" : linkTitle,
                    TextUtils.isEmpty(description) ? "这里是描述" : description,
                    linkImage, link);
            IRongCallback.ISendMessageCallback sendMessageCallback = new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(io.rong.imlib.model.Message message) {
                }

                @Override
                public void onSuccess(io.rong.imlib.model.Message message) {
                    Toast.makeText(getActivity(), R.string.rce_share_success, Toast.LENGTH_SHORT).show();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    loadingDialog.dismiss();
                }

                @Override
                public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                    Toast.makeText(getActivity(), R.string.rce_share_error, Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            };
            // Sent with no push content or push data. This callback has no GIF-size case, since a
            // link carries no GIF.
            RongIM.getInstance().sendMessage(conversationType, targetId, messageContent, null, null, sendMessageCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // connectStateObserver is assigned only when TaskManager.init succeeded in initIM. On
        // other paths the field is still null when it is passed here.
        IMTask.getInstance().removeConnectStateObserver(connectStateObserver);
    }

}
