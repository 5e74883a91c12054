/*
 * Binds a fixed row with two tap areas, add group and add team, each routed to its own listener.
 * The holder handles clicks on both areas but not on the row itself, and onClick tells the two
 * apart by view id. update binds nothing because the row shows no per-item data.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.view.View;
import android.widget.RelativeLayout;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.portal.OnMyGroupItemClickListener;
import cn.rongcloud.contactx.portal.OnMyTeamItemClickListener;

public class MyGroupItemViewHolder extends ContactBaseItemViewHolder<Object> {

    private OnMyGroupItemClickListener onMyGroupItemClickListener;
    public RelativeLayout add_group,add_team;
    private OnMyTeamItemClickListener onMyTeamItemClickListener;

    public MyGroupItemViewHolder(View itemView) {
        super(itemView);
        add_group = itemView.findViewById(R.id.add_group);
        add_team = itemView.findViewById(R.id.add_team);
        add_group.setOnClickListener(this);
        add_team.setOnClickListener(this);
    }

    public void setOnMyGroupItemClickListener(OnMyGroupItemClickListener onMyGroupItemClickListener) {
        this.onMyGroupItemClickListener = onMyGroupItemClickListener;
    }
    public void setOnMyTeamItemClickListener(OnMyTeamItemClickListener onMyTeamItemClickListener) {
        this.onMyTeamItemClickListener = onMyTeamItemClickListener;
    }
    @Override
    public void onClick(View v) {
        // A tap on an area whose listener is unset has no effect.
        if(v.getId()== R.id.add_group){
            if(onMyGroupItemClickListener != null){
                onMyGroupItemClickListener.onMyGroupItemClick();
            }
        }else if(v.getId()== R.id.add_team){
            if(onMyTeamItemClickListener != null){
                onMyTeamItemClickListener.onMyTeamItemClick();
            }
        }
    }

    @Override
    public void update(Object o) {
    }
}
