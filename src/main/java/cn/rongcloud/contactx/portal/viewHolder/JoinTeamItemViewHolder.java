/*
 * Binds the join-team row: the title is the given string, and a tap anywhere on the row calls the
 * listener's no-argument onJoinTeamItemClick, or does nothing when no listener is set.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.view.View;

import cn.rongcloud.contactx.portal.OnJoinTeamItemClickListener;

public class JoinTeamItemViewHolder extends ContactBaseItemViewHolder<String>{

    private OnJoinTeamItemClickListener onJoinTeamItemClickListener;

    public void setOnJoinTeamItemClickListener(OnJoinTeamItemClickListener onJoinTeamItemClickListener) {
        this.onJoinTeamItemClickListener = onJoinTeamItemClickListener;
    }

    public JoinTeamItemViewHolder(View view) {
        super(view);
        itemView.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        if(onJoinTeamItemClickListener != null){
            onJoinTeamItemClickListener.onJoinTeamItemClick();
        }
    }

    @Override
    public void update(String s) {
        titleTextView.setText(s);
    }
}
