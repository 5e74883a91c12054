/*
 * Supplies the forward action for the message list's multi-select mode. On a tap it reads the
 * messages selected in the conversation fragment's MessageViewModel and checks each against two
 * eligibility rules, one for one-by-one forwarding and one for combined forwarding. Group notices
 * become plain text messages and public-service rich content becomes plain rich-content messages.
 * The list is sorted by sent time before ForwardActivity is launched for a result. onClick stores
 * the fragment in a weak reference that the launch code reads back, so it must run before them; an
 * ineligible selection ends with a toast instead of a launch.
 */
package cn.rongcloud.rce.kit.ui.forward;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.IntentRequestCode;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;
import cn.rongcloud.rce.lib.utils.NetIsolationUtil;

import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.common.RLog;
import io.rong.imkit.conversation.ConversationFragment;
import io.rong.imkit.conversation.messgelist.viewmodel.MessageViewModel;
import io.rong.imkit.feature.forward.ForwardClickActions;
import io.rong.imkit.model.UiMessage;
import io.rong.imlib.location.message.RealTimeLocationStartMessage;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.publicservice.message.PublicServiceMultiRichContentMessage;
import io.rong.imlib.publicservice.message.PublicServiceRichContentMessage;
import io.rong.message.FileMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.RichContentItem;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RceForwardClickActions extends ForwardClickActions {
    private static final String TAG = "RceForwardClickActions";
    /**
     * Holds the fragment without keeping it reachable. It is replaced on each onClick and read
     * again just before launching ForwardActivity.
     */
    private WeakReference<Fragment> fragmentWeakReference;

    @Override
    public boolean filter(UiMessage uiMessage) {
        // Answers false for every message; what the base class does with that answer is decided
        // there.
        return false;
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rce_selector_multi_forward);
    }

    @Override
    public void onClick(Fragment fragment) {
        // The launches below need a live activity, so a missing or finishing one is logged and the
        // tap is dropped.
        if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            RLog.e(TAG, "onClick activity is null or finishing.");
            return;
        }
        fragmentWeakReference = new WeakReference<>(fragment);
        if (null != fragmentWeakReference.get()) {
            // Passes 0 as the forward type, which is compared with the values of
            // ForwardType.SINGLE and MULTI below to choose the launch path.
            startSelectConversationActivity(fragmentWeakReference.get(), 0);
        }
    }

    private void startSelectConversationActivity(Fragment pFragment, int forwardType) {
        if (pFragment == null) {
            return ;
        }
        // The cast requires the caller to be a ConversationFragment; any other Fragment throws
        // ClassCastException here.
        ConversationFragment fragment = (ConversationFragment) pFragment;
        // A provider scoped to the fragment returns the fragment's own MessageViewModel instance,
        // so the selection read here is the one on screen.
        MessageViewModel messageViewModel = new ViewModelProvider(pFragment).get(MessageViewModel.class);
        List<Message> messages = new ArrayList<>();
        // Both flags start true and can only turn false, so one ineligible message blocks its
        // whole path. Example: selecting a text and a voice message clears isSupport, because
        // allowForward rejects voice, but leaves isSupportMultiForward true.
        boolean isSupport = true;
        boolean isSupportMultiForward = true;
        for (UiMessage uiMessage : messageViewModel.getSelectedUiMessages()) {
            Message imMessage = uiMessage.getMessage();
            if (!allowForward(imMessage)) {
                isSupport = false;
            }
            if (!allowForwardCombine(imMessage)) {
                isSupportMultiForward = false;
            }
            // A group notice is forwarded as a new TextMessage holding the notice text, addressed
            // to the same target and conversation type.
            if (imMessage.getContent() instanceof GroupNoticeMessage) {
                TextMessage content = TextMessage.obtain(((GroupNoticeMessage) imMessage.getContent()).getContent());
                Message message = Message.obtain(imMessage.getTargetId(),imMessage.getConversationType(),content);
                messages.add(message);
            }else if (imMessage.getContent() instanceof PublicServiceRichContentMessage) {
                PublicServiceRichContentMessage richContentMessage = (PublicServiceRichContentMessage) imMessage.getContent();
                if (richContentMessage.getMessage() != null) {
                    RichContentItem item =richContentMessage.getMessage();
                    if (item != null){
                        messages.add(getRichContentMessage(item,imMessage));
                    }
                }
            } else if (imMessage.getContent() instanceof PublicServiceMultiRichContentMessage) {
                PublicServiceMultiRichContentMessage multiRichContentMessage = (PublicServiceMultiRichContentMessage) imMessage.getContent();
                if (multiRichContentMessage != null) {
                    ArrayList<RichContentItem> items = multiRichContentMessage.getMessages();
                    if (items != null) {
                        for (RichContentItem item : items) {
                            if (item != null){
                                messages.add(getRichContentMessage(item,imMessage));
                            }
                        }
                    }
                }
            }else {
                messages.add(imMessage);
            }
        }

        // Empty when nothing is selected, or when the only selected messages are rich messages
        // with no usable items.
        if (messages.isEmpty()) {
            RLog.e(TAG, "startSelectConversationActivity the size of messages is 0!");
            return;
        }
        // Sorts ascending by sent time, so the forwarded order is chronological whatever order the
        // user selected in. Long.compare avoids the overflow that subtracting two timestamps could
        // cause.
        Collections.sort(messages, new Comparator<Message>(){
            @Override
            public int compare(Message o1, Message o2) {
                return Long.compare(o1.getSentTime(), o2.getSentTime());
            }
        });
        // The single path checks only isSupport, and the combine path checks only
        // isSupportMultiForward.
        if (ForwardType.SINGLE.getValue() == forwardType) {
            if (!isSupport) {
                ToastUtil.showToast(R.string.rce_forward_not_support_type);
                return;
            }
            forwardMessageByStep(fragmentWeakReference.get(), messages, isSupport);
        } else if (ForwardType.MULTI.getValue() == forwardType) {
            if (!isSupportMultiForward) {
                ToastUtil.showToast(R.string.rce_forward_combine_not_support_type);
                return;
            }
            // The combine path passes only message ids, taken from the sorted list, so their order
            // follows sent time.
            ArrayList<Integer> messageIds = new ArrayList<>();
            for (Message message : messages) {
                messageIds.add(message.getMessageId());
            }
            forwardMessageByCombine(fragmentWeakReference.get(), messageIds);
        }
    }

    private void forwardMessageByCombine(Fragment curFragment, ArrayList<Integer> messagesIds) {
        Intent forwardIntent = new Intent(curFragment.getActivity(), ForwardActivity.class);
        // Request codes REQUEST_CODE_FORWARD here and 53 below tell the two launches apart in the fragment's
        // onActivityResult.
        forwardIntent.putExtra(ForwardConst.SINGLE_FORWARD, false);
        forwardIntent.putExtra(ForwardConst.IS_COMBINE_SEND, true);
        forwardIntent.putExtra("forwardType", ForwardType.MULTI.getValue());
        // ForwardActivity receives the ids under the key "messageIds" together with the MULTI type
        // and the combine flag.
        forwardIntent.putIntegerArrayListExtra("messageIds", messagesIds);
        curFragment.startActivityForResult(forwardIntent, IntentRequestCode.REQUEST_CODE_FORWARD);
    }

    private void forwardMessageByStep(Fragment curFragment, List<Message> forwardMessagesList, boolean isSupport) {
        if (forwardMessagesList.size() > 0 && isSupport) {
            Intent forwardIntent = new Intent(curFragment.getActivity(), ForwardActivity.class);
            // The cast holds because the list was built as an ArrayList;
            // putParcelableArrayListExtra carries the Message objects themselves rather than their
            // ids.
            forwardIntent.putParcelableArrayListExtra(ForwardConst.FORWARD_MESSAGE_LIST, (ArrayList<? extends Parcelable>) forwardMessagesList);
            forwardIntent.putExtra(ForwardConst.SINGLE_FORWARD, false);
            curFragment.startActivityForResult(forwardIntent, 53);
        }
    }

    /**
     *  不支持的转发类型
     * @param message
     * @return true 可转发   false 不可转发
     */
    private boolean allowForward(Message message) {
        // A null message or a message with null content counts as forwardable.
        if (message != null) {
            MessageContent content = message.getContent();
            if (content == null) {
                return true;
            }
            boolean isDestructCondition = content.isDestruct();
            // Rejects call-end, voice and live-location content, the two listed object names,
            // failed or canceled sends, and self-destructing content.
            if (content instanceof CallSTerminateMessage
                    || content instanceof VoiceMessage
                    || content instanceof RealTimeLocationStartMessage//位置共享
                    || message.getObjectName().equals("RC:VSTMsg")
                    || message.getObjectName().equals("RC:MACEMsg")
                    || message.getSentStatus() == Message.SentStatus.FAILED// 消息发送失败
                    || message.getSentStatus() == Message.SentStatus.CANCELED //撤回的消息
                    || isDestructCondition) {
                return false;
            }
            // A file can be forwarded only when its file URL is set.
            if (content instanceof FileMessage) {
                String url = ((FileMessage) content).getFileUrl();
                return url != null;
            }
        }
        return true;
    }

    /**
     * 合并转发不支持的消息
     * @param message
     * @return true 可转发   false 不可转发
     */
    private boolean allowForwardCombine(Message message) {
        // Compared with allowForward, voice is allowed here, while group notices, the
        // "RCE:ReferenceMsg" object name and messages still sending are rejected.
        if (message != null) {
            MessageContent content = message.getContent();
            if (content == null) {
                return true;
            }
            boolean isDestructCondition = content.isDestruct();
            if (content instanceof CallSTerminateMessage
                    || content instanceof GroupNoticeMessage
                    || content instanceof RealTimeLocationStartMessage//位置共享
                    || message.getObjectName().equals("RCE:ReferenceMsg")
                    || message.getObjectName().equals("RC:VSTMsg")
                    || message.getObjectName().equals("RC:MACEMsg")
                    || message.getSentStatus() == Message.SentStatus.FAILED// 消息发送失败
                    || message.getSentStatus() == Message.SentStatus.CANCELED //撤回的消息
                    || message.getSentStatus() == Message.SentStatus.SENDING // 消息发送中
                    || isDestructCondition) {
                return false;
            }
            // File messages return here and never reach the isolation check below.
            if (content instanceof FileMessage) {//文件类型
                String url = ((FileMessage) content).getFileUrl();
                return url != null;
            }
            // Media content passes only when the isolation check does not intercept its URL. It
            // also rewrites the media URL with the URL the check returns, changing the selected
            // message's content object even when the message passes.
            if (content instanceof MediaMessageContent) {//图片 地址隔离检测
                MediaMessageContent imageContent = (MediaMessageContent) content;
                Uri uri = imageContent.getMediaUrl();
                boolean isIntercept = false;
                if (uri != null) {
                    String url = uri.toString();
                    // A null or empty media URL leaves isIntercept false, so such media passes.
                    if (!TextUtils.isEmpty(url)) {
                        //判断图片地址隔离检测
                        NetIsolationUtil.IsolationResult result = NetIsolationUtil.isIMIsolationDetection(url);
                        isIntercept = result.isIntercept();
                        imageContent.setMediaUrl(Uri.parse(result.getUrl()));
                    }
                }
                return !isIntercept;
            }
        }
        return true;
    }

    /**
     * 组转消息  转发最原始的数据
     * @param richContentItem
     * @param message
     * @return
     */
    private Message getRichContentMessage(RichContentItem richContentItem,Message message){
        // Builds the new content from the item's title, digest, image URL and link. Only the
        // target id and conversation type are taken from the original message.
        RichContentMessage content = RichContentMessage.obtain(richContentItem.getTitle(),
                richContentItem.getDigest(), richContentItem.getImageUrl(),
                richContentItem.getUrl());
        return Message.obtain(message.getTargetId(),
                message.getConversationType(), content);
    }
}
