/*
 * RongCloud IM message provider that draws GoodsInfoRongMessage items in a conversation as a card
 * with an icon, title and detail, without a bubble. The framework asks isMessageViewType which
 * messages this provider handles. It then creates the card view through
 * onCreateMessageContentViewHolder and fills it through bindMessageContentViewHolder.
 * getSummarySpannable gives a fixed summary for the conversation list.
 */
package cn.rongcloud.common.customShare;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.common.R;

import com.bumptech.glide.Glide;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class JoinShareRongProvider extends BaseMessageItemProvider<GoodsInfoRongMessage> {


    public JoinShareRongProvider() {
        super();
        // Turns on read-state display for these messages; mConfig is inherited from the base
        // provider.
        mConfig.showReadState = true;
    }

    /**
     * 指定此 Provider 对应的消息布局
     *  @param parent
     * @param viewType
     * @return
     */
    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that the framework can add the view to its own container.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_join_share_item, parent, false);
        return new ViewHolder(parent.getContext(), view);
    }

    /**
     * 负责把消息中的信息赋诸控件，并绑定事件
     *  @param holder
     * @param parentHolder
     * @param joinShareMessage
     * @param message
     * @param position
     * @param list
     * @param iViewProviderListener
     */
    @Override
    protected void bindMessageContentViewHolder(ViewHolder holder, ViewHolder parentHolder, GoodsInfoRongMessage joinShareMessage, UiMessage message, int position, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {

        final ImageView iconImageView = holder.getView(R.id.iv_icon);
        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView tvDetails = holder.getView(R.id.tv_detail);

        // The placeholder shows while the image loads. Glide uses the fallback only for a null
        // source, and getmImage returns an empty string rather than null.
        Glide.with(parentHolder.getContext())
                .load(joinShareMessage.getmImage())
                .fallback(R.drawable.rec_team_tuandui_green)
                .placeholder(R.drawable.rec_team_tuandui_green)
                .into(iconImageView);
        tvTitle.setText(joinShareMessage.getmTitle());
        tvDetails.setText(joinShareMessage.getmDetail());
    }

    /**
     * 判断此 Provider 对应的消息类型
     *  @param messageContent
     * @return
     */
    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Self-destructing messages are excluded, so this provider handles only ordinary
        // GoodsInfoRongMessage content.
        return messageContent instanceof GoodsInfoRongMessage && !messageContent.isDestruct();
    }

    /**
     * 会话列表中该消息的缩略内容
     *  @param context
     * @param joinMessage
     * @return
     */
    @Override
    public Spannable getSummarySpannable(Context context, GoodsInfoRongMessage joinMessage) {
        // Shows the same text for every message, regardless of its title or detail.
        return new SpannableString("分享团队");
    }

    /**
     * 监听该消息点击事件
     *  @param holder
     * @param content
     * @param message
     * @param position
     * @param list
     * @param iViewProviderListener
     * @return
     */
    @Override
    protected boolean onItemClick(ViewHolder holder, GoodsInfoRongMessage content, UiMessage message, int position, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        // Returns false for every click and does nothing with the message.
        return false;
    }

    /**
     * 是否以气泡包围消息
     *
     * @return
     */
    @Override
    public boolean showBubble() {
        // Returning false draws the card without the chat bubble around it.
        return false;
    }
}
