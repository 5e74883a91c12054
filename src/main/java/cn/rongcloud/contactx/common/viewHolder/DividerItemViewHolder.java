/*
 * Holder for a divider row, whose layout shows no data, so update ignores its value.
 */
package cn.rongcloud.contactx.common.viewHolder;

import android.view.View;

public class DividerItemViewHolder extends BaseItemViewHolder<Object> {
    public DividerItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void update(Object o) {
    }
}
