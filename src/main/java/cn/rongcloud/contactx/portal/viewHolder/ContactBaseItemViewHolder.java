/*
 * Shared base for contact list rows: it finds the portrait, title, change icon, manage and invite
 * views once per holder, and subclasses bind data and handle clicks. A field stays null when the
 * row's layout has no view with that id.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;

public abstract class ContactBaseItemViewHolder<T> extends BaseItemViewHolder<T> implements View.OnClickListener {
    protected ImageView portraitImageView;
    protected TextView titleTextView;
    protected ImageView iv_change;
    protected TextView tv_manage;
    protected TextView tv_invite;

    public ContactBaseItemViewHolder(View itemView) {
        super(itemView);
        portraitImageView = itemView.findViewById(R.id.rce_portrait);
        titleTextView = itemView.findViewById(R.id.rce_title);
        tv_manage = itemView.findViewById(R.id.rce_manage);
        iv_change = itemView.findViewById(R.id.rce_iv);

        tv_invite = itemView.findViewById(R.id.rce_invite);
    }
}
