/*
 * Binds the friends entry row and its unread friend-request badge; a tap on the row calls the
 * listener with no arguments.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.portal.OnMyFriendItemClickListener;
import cn.rongcloud.rce.lib.FriendTask;

public class MyFriendItemViewHolder extends ContactBaseItemViewHolder<Object> {

    private OnMyFriendItemClickListener onMyFriendItemClickListener;
    private TextView remindText;

    public MyFriendItemViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        remindText = itemView.findViewById(R.id.tv_friend_request_remind);
    }

    public void setOnMyFriendItemClickListener(OnMyFriendItemClickListener onMyFriendItemClickListener) {
        this.onMyFriendItemClickListener = onMyFriendItemClickListener;
    }

    @Override
    public void onClick(View v) {
        if(onMyFriendItemClickListener != null){
            onMyFriendItemClickListener.onMyFriendItemClick();
        }
    }

    @Override
    public void update(Object o) {
        // The bound object is ignored and the count is read from FriendTask on each bind, so the
        // badge is only as current as the last rebind. For example, 3 shows "3", while 0 or less
        // hides the badge.
        int unreadCount = FriendTask.getInstance().getFriendRequestUnreadCount();
        if (unreadCount > 0) {
            remindText.setVisibility(View.VISIBLE);
            remindText.setText(String.valueOf(unreadCount));
        } else {
            remindText.setVisibility(View.GONE);
        }
    }
}
