/*
 * Binds the row that leads to other companies: the title is the given string, and a tap on the row
 * calls the listener's no-argument onOtherCompanyItemClick, or does nothing when no listener is
 * set.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.view.View;

import cn.rongcloud.contactx.portal.OnOtherCompanyItemClickListener;

public class OtherCompanyItemViewHolder extends ContactBaseItemViewHolder<String>{

    private OnOtherCompanyItemClickListener onOtherCompanyItemClickListener;

    public void setOnOtherCompanyItemClickListener(OnOtherCompanyItemClickListener onOtherCompanyItemClickListener) {
        this.onOtherCompanyItemClickListener = onOtherCompanyItemClickListener;
    }

    public OtherCompanyItemViewHolder(View view) {
        super(view);
        itemView.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        if(onOtherCompanyItemClickListener != null){
            onOtherCompanyItemClickListener.onOtherCompanyItemClick();
        }
    }

    @Override
    public void update(String s) {
        titleTextView.setText(s);
    }

}
