/*
 * Binds PinMessageInfo items to the rows of a RecyclerView. Each bind fills the row at once from
 * the item, then fetches the creator's staff info through UserTask and fills the name and portrait
 * when it arrives. The row's portrait view is tagged with the item's sort time, so a late callback
 * for a row that has since been rebound is dropped. The unconfirmed area acts by ownership: for
 * the current user's own pins it shows how many recipients have not confirmed and opens
 * PinDetailActivity, and for other pins it sends a confirm through PinTask. The list is held by
 * reference, and no mutator here calls a notify method, so callers must notify the adapter
 * themselves.
 */
package cn.rongcloud.rce.kit.ui.pin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.oa.RceWebViewActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.PinTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.event.PinEvent;
import cn.rongcloud.rce.lib.glide.RceGlideManager;
import cn.rongcloud.rce.lib.model.PinMessageInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.lib.utils.RceDateUtils;

import io.rong.imkit.conversation.extension.component.emoticon.AndroidEmoji;
import io.rong.imkit.widget.ILinkClickListener;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PinListAdapter extends RecyclerView.Adapter<PinListAdapter.PinItemViewHolder> {

    /**
     * Used for inflation, resources, toasts and starting activities. It must be set, through the
     * constructor or setContext, before onCreateViewHolder, because LayoutInflater.from needs it.
     */
    private Context context;
    /**
     * Starts empty, but the constructor and the setters replace it with the caller's list object
     * itself.
     */
    private List<PinMessageInfo> msgList = new ArrayList<>();

    /**
     * May be null, in which case bind attaches no row click or long-click handlers.
     */
    private ItemClickListener itemClickListener;

    /**
     * Both methods receive the position captured when the row was bound. The long-click result is
     * returned as the "consumed" flag of the long click.
     */
    public interface ItemClickListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    /**
     * RecycleView viewHolder
     */
    public static class PinItemViewHolder extends RecyclerView.ViewHolder {
        ImageView portraitImageView;
        TextView nameTextView;
        TextView timeTextView;
        TextView msgTextView;
        TextView confirmTextView;
        RelativeLayout layoutAddition;
        RelativeLayout layoutReply;
        RelativeLayout layoutAttach;
        RelativeLayout layoutSchedule;

        TextView replyText;
        TextView attachText;
        TextView scheduleTime;

        ImageView unreadCommentImage;

        RelativeLayout layoutUnconfirmed;
        LinearLayout layoutContent;

        /**
         * Looks up every child view once, so that binding does not repeat the findViewById calls.
         */
        public PinItemViewHolder(View itemView) {
            super(itemView);
            portraitImageView = itemView.findViewById(R.id.iv_pin_portrait);
            nameTextView = itemView.findViewById(R.id.tv_pin_message_name);
            timeTextView = itemView.findViewById(R.id.tv_pin_message_time);
            msgTextView = itemView.findViewById(R.id.tv_pin_msg_content);
            confirmTextView = itemView.findViewById(R.id.tv_pin_confirm);
            layoutReply = itemView.findViewById(R.id.ll_pin_reply);
            replyText = itemView.findViewById(R.id.tv_reply);
            layoutAttach = itemView.findViewById(R.id.ll_pin_attach);
            attachText = itemView.findViewById(R.id.tv_attach);
            layoutSchedule = itemView.findViewById(R.id.ll_pin_schedule);
            scheduleTime = itemView.findViewById(R.id.tv_schedule);
            layoutUnconfirmed = itemView.findViewById(R.id.ll_pin_unconfirmed);
            unreadCommentImage = itemView.findViewById(R.id.iv_unread_comment);
            layoutAddition = itemView.findViewById(R.id.ll_pin_addition);
            layoutContent = itemView.findViewById(R.id.ll_pin_content_area);
        }
    }

    public PinListAdapter(Context context, List<PinMessageInfo> msgList) {
        this.context = context;
        this.msgList = msgList;
    }

    public PinListAdapter() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<PinMessageInfo> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<PinMessageInfo> msgList) {
        this.msgList = msgList;
    }


    public void setItemListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public PinItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PinItemViewHolder(
                LayoutInflater.from(context).inflate(R.layout.rce_item_pin_message, parent, false));
    }

    @Override
    public void onBindViewHolder(PinItemViewHolder viewHolder, final int position) {
        // A null entry stops binding early, and the row keeps whatever its views last showed.
        final PinMessageInfo pinMessageInfo = msgList.get(position);
        if (pinMessageInfo == null) {
            return;
        }

        // The anonymous listeners capture the bind-time position. Notifying a moved or removed
        // item rebinds it and refreshes that position.
        if (itemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position);
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return itemClickListener.onItemLongClick(position);
                }
            });
        }

        // Tags the row with the item it now shows. The callbacks below compare this tag with their
        // own item's sort time. For example, if a row is bound to sort time 1000 and then rebound
        // to 2000 before the staff lookup returns, the tag reads 2000, and the result for 1000 is
        // ignored.
        viewHolder.portraitImageView.setTag(pinMessageInfo.getSortTime());
        viewHolder.nameTextView.setTag(pinMessageInfo.getSortTime());

        UserTask.getInstance().getStaffInfo(pinMessageInfo.getCreatorId(), new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(final StaffInfo staffInfo) {
                // Built from the staff info and pushed into the IM kit's user cache at the end, so
                // other views see the same name and portrait.
                final UserInfo userInfo = new UserInfo(pinMessageInfo.getCreatorId(), null, null);

                if (viewHolder.portraitImageView.getTag() == null || !viewHolder.portraitImageView.getTag().equals(pinMessageInfo.getSortTime())) {
                    return;
                }
                // With no staff info, the row keeps its previous name and portrait, and the cache
                // is not touched.
                if (staffInfo == null){
                    return;
                }
                // refresh cache
                if (!TextUtils.isEmpty(staffInfo.getAlias())) {
                    viewHolder.nameTextView.setText(staffInfo.getAlias());
                    pinMessageInfo.setCreatorName(staffInfo.getAlias());
                    userInfo.setAlias(staffInfo.getAlias());
                } else if (!TextUtils.isEmpty(staffInfo.getName())) {
                    viewHolder.nameTextView.setText(staffInfo.getName());
                    pinMessageInfo.setCreatorName(staffInfo.getName());
                    userInfo.setName(staffInfo.getName());
                } else {
                    viewHolder.nameTextView.setText(pinMessageInfo.getCreatorId());
                    userInfo.setName(pinMessageInfo.getCreatorId());
                }
                // A single avatar URI from DefaultPortraitGenerate serves both the portrait view
                // and the cached UserInfo.
                Uri avatar = Uri.parse(DefaultPortraitGenerate.generateDefaultAvatar(staffInfo));
                RceGlideManager.getInstance().loadPortrait(avatar, viewHolder.portraitImageView);
                userInfo.setPortraitUri(avatar);
                IMTask.IMKitApi.refreshUserInfoCache(userInfo);
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                // The same staleness check applies on failure. After it, the row falls back to a
                // default portrait keyed by the creator id, with the id shown as the name.
                if (viewHolder.portraitImageView.getTag() == null ||
                        !viewHolder.portraitImageView.getTag().equals(pinMessageInfo.getSortTime())) {
                    return;
                }
                // refresh ui
                RceGlideManager.getInstance().loadPortrait(pinMessageInfo.getCreatorId(), viewHolder.portraitImageView,
                        R.drawable.rc_default_portrait);
                viewHolder.nameTextView.setText(pinMessageInfo.getCreatorId());
            }
        });

        // Holds the text for timeTextView. The schedule branch uses it for the schedule label, and
        // the ownership branch below then always overwrites it.
        String time = "";

        // The addition strip is hidden only when the item has no comments, no attachments and no
        // delay. Otherwise each sub-row is toggled on its own. A delayed pin whose send time has
        // passed therefore shows the strip with its schedule row hidden.
        if (pinMessageInfo.getCommentCount() == 0 &&
                pinMessageInfo.getAttachmentCount() == 0 && !pinMessageInfo.getDelayed()) {
            viewHolder.layoutAddition.setVisibility(View.GONE);
        } else {
            viewHolder.layoutAddition.setVisibility(View.VISIBLE);
            if (pinMessageInfo.getCommentCount() > 0) {
                viewHolder.layoutReply.setVisibility(View.VISIBLE);
                // The resource string is a format pattern that receives the comment count as its
                // argument.
                viewHolder.replyText.setText(String.format(context.getResources().getString(R.string.rce_pin_comment_count),
                        pinMessageInfo.getCommentCount()));
                if (pinMessageInfo.getUnreadCommentCount() > 0) {
                    viewHolder.unreadCommentImage.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.unreadCommentImage.setVisibility(View.GONE);
                }
            } else {
                viewHolder.layoutReply.setVisibility(View.GONE);
            }
            if (pinMessageInfo.getAttachmentCount() > 0) {
                viewHolder.layoutAttach.setVisibility(View.VISIBLE);
                viewHolder.attachText.setText(String.format(context.getResources().getString(R.string.rce_pin_attachment_count),
                        pinMessageInfo.getAttachmentCount()));
            } else {
                viewHolder.layoutAttach.setVisibility(View.GONE);
            }
            // The schedule row appears only for delayed pins whose send time is still later than
            // the device clock at bind time.
            if (pinMessageInfo.getDelayed() && pinMessageInfo.getDelaySendTime() > System.currentTimeMillis()) {
                viewHolder.layoutSchedule.setVisibility(View.VISIBLE);
                time = RceDateUtils.getConversationFormatDate(pinMessageInfo.getDelaySendTime(), context);
                viewHolder.scheduleTime.setText(time);
            } else {
                viewHolder.layoutSchedule.setVisibility(View.GONE);
            }
        }

        // For the creator's own pin, the area always shows the confirm status. For example, an
        // unconfirmed count of 3 is formatted into the unconfirmed-person text in the primary
        // colour, and a count of 0 shows the all-confirmed text in grey. The time shown is the
        // creation time.
        if (pinMessageInfo.getCreatorId().equals(IMTask.IMLibApi.getCurrentUserId())) {
            viewHolder.layoutContent.setBackgroundResource(R.drawable.rce_pin_item_normal);
            viewHolder.layoutUnconfirmed.setVisibility(View.VISIBLE);
            if (pinMessageInfo.getUnconfirmCount() > 0) {
                viewHolder.confirmTextView.setText(String.format(context.getResources()
                        .getString(R.string.rce_pin_unconfirmed_person), pinMessageInfo.getUnconfirmCount()));
                viewHolder.confirmTextView.setTextColor(context.getResources().getColor(R.color.color_primary));
            } else {
                viewHolder.confirmTextView.setText(context.getResources().getString(R.string.rce_pin_all_confirmed));
                viewHolder.confirmTextView.setTextColor(context.getResources().getColor(R.color.color_gray_text));
            }

            time = RceDateUtils.getConversationFormatDate(pinMessageInfo.getCreateTime(), context);
        } else {
            // For other users' pins, a confirmed item hides the area. An unconfirmed one gets the
            // highlighted background and a receive-confirm prompt. The time shown is the send
            // time.
            if (pinMessageInfo.getConfirmed()) {
                viewHolder.layoutContent.setBackgroundResource(R.drawable.rce_pin_item_normal);
                viewHolder.layoutUnconfirmed.setVisibility(View.GONE);
            } else {
                viewHolder.layoutContent.setBackgroundResource(R.drawable.rce_pin_item_unconfirmed);
                viewHolder.confirmTextView.setText(context.getResources().getString(R.string.rce_pin_receive_confirm));
                viewHolder.confirmTextView.setTextColor(context.getResources().getColor(R.color.color_primary));
                viewHolder.layoutUnconfirmed.setVisibility(View.VISIBLE);
            }
            time = RceDateUtils.getConversationFormatDate(pinMessageInfo.getSendTime(), context);
        }
        viewHolder.timeTextView.setText(time);

        // Reassigned on every bind, so the click always acts on the item currently bound to this
        // row.
        viewHolder.layoutUnconfirmed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // On a successful confirm, the row is updated in place and the item is marked
                // confirmed. A fresh copy is then requested from the server with no callback.
                if (!pinMessageInfo.getCreatorId().equals(IMTask.IMLibApi.getCurrentUserId())) {
                    PinTask.getInstance().pinConfirm(pinMessageInfo.getUid(), new BooleanResultCallback() {
                        @Override
                        public void onTrueOnUiThread() {
                            if (context != null) {
                                Toast.makeText(context, R.string.rce_pin_confirmed, Toast.LENGTH_SHORT).show();
                                viewHolder.layoutUnconfirmed.setVisibility(View.GONE);
                                viewHolder.layoutContent.setBackgroundResource(R.drawable.rce_pin_item_normal);
                                pinMessageInfo.setConfirmed(true);
                                PinTask.getInstance().getPinByUidFromServer(pinMessageInfo.getUid(), null);
                            }
                            // Posted after every successful confirm, even when the context is
                            // null, so listeners can refresh the pin with this uid.
                            EventBus.getDefault().post(new PinEvent.PinMessageInfoEvent(pinMessageInfo.getUid()));
                        }

                        @Override
                        public void onFalseOnUiThread(RceErrorCode errorCode) {
                            if (context != null) {
                                Toast.makeText(context, R.string.rce_pin_confirm_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    if (context != null) {
                        Intent intent = new Intent(context, PinDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // The detail screen reads the item serialized under the "messageInfo" key.
                        // The content click below uses the same key.
                        bundle.putSerializable("messageInfo", pinMessageInfo);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            }
        });

        // When the content is null, the message text, click and link handling keep whatever the
        // recycled row had.
        if (msgList.get(position).getContent() != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder((msgList.get(position).getContent()));
            // Turns emoji characters in the builder into emoji spans before the text is shown.
            AndroidEmoji.ensure(builder);
            viewHolder.msgTextView.setText(builder);
            viewHolder.msgTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), PinDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("messageInfo", pinMessageInfo);
                    intent.putExtras(bundle);
                    v.getContext().startActivity(intent);
                }
            });

            viewHolder.msgTextView.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener() {
                @Override
                public boolean onLinkClick(String link) {
                    // Lower-casing is used only for the scheme test, and the link is passed on
                    // unchanged. Returning true marks the link as handled. Returning false for
                    // other schemes leaves the link to the movement method.
                    String linkValue = link.toLowerCase();
                    if (linkValue.startsWith("http") || linkValue.startsWith("https")) {
                        Intent intent = new Intent();
                        intent.setClass(context, RceWebViewActivity.class);
                        intent.setPackage(
                                viewHolder.msgTextView.getContext().getPackageName());
                        intent.putExtra(Const.URL,link);
                        viewHolder.msgTextView.getContext().startActivity(intent);
                        return true;
                    }
                    return false;
                }
            }));

        }
    }

    /**
     * Returns null when the list is null or the position is at or past the end.
     */
    public Object getItem(int position) {
        if (msgList == null) {
            return null;
        }
        if (position >= msgList.size()) {
            return null;
        }
        return msgList.get(position);
    }

    /**
     * Negative or out-of-range positions and a null list are ignored. The caller must notify the
     * adapter after a removal.
     */
    public void removeItem(int position) {
        if (position < 0) {
            return;
        }
        if (msgList == null || position >= msgList.size()) {
            return;
        }
        msgList.remove(position);
    }

    public void setItems(List<PinMessageInfo> pinMessageInfos) {
        msgList = pinMessageInfos;
    }

    /**
     * The index must lie from 0 to the list size, or List.addAll throws IndexOutOfBoundsException.
     * The same rule applies to addItem.
     */
    public void addItems(int index, List<PinMessageInfo> pinMessageInfoList) {
        msgList.addAll(index, pinMessageInfoList);
    }

    public void addItem(int index, PinMessageInfo pinMessageInfo) {
        msgList.add(index, pinMessageInfo);
    }

    /**
     * Scans from the last item to the first, so with duplicate uids the highest position wins. For
     * example, uids [a, b, a] give 2 for "a", and -1 when nothing matches. pinId must be non-null
     * because equals is called on it.
     */
    public int findPosition(String pinId) {
        for (int i = getItemCount(); i > 0; i--) {
            if (pinId.equals(msgList.get(i - 1).getUid())) {
                return i - 1;
            }
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty, so the RecyclerView shows no rows.
        return msgList == null ? 0 : msgList.size();
    }
}
