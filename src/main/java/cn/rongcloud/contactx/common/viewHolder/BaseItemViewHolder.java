/*
 * Base for contact-list row holders: update fills the row from its value, typed by T, each time
 * the row is bound.
 */
package cn.rongcloud.contactx.common.viewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseItemViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void update(T t);
}
