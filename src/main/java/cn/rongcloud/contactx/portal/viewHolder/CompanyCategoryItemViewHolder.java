/*
 * Binds one company header row with its name, its portrait and, in manage mode, either a manage or
 * an invite action that depends on the user's team permissions. Every tap is forwarded with the
 * bound company's id to one listener. Manage, invite and title taps each go to their own callback,
 * and a tap elsewhere on the row goes to onCompanyCategoryItemClick with the requested expanded
 * state. update must run before any tap, because the handlers read the company it stores.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.view.View;

import cn.rongcloud.common.manager.CacheManager;
import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnCompanyCategoryItemClickListener;
import cn.rongcloud.rce.lib.glide.RceGlideManager;
import cn.rongcloud.rce.lib.model.CompanyInfo;

public class CompanyCategoryItemViewHolder extends ContactExpandableItemViewHolder<CompanyInfo> {

    private OnCompanyCategoryItemClickListener onCompanyCategoryItemClickListener;
    private CompanyInfo companyInfo;

    public CompanyCategoryItemViewHolder(View v, boolean enableExpand) {
        super(v, enableExpand);
        // These handlers read companyInfo when tapped, not when registered, so they use the
        // company bound last.
        tv_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCompanyCategoryItemClickListener != null) {
                    onCompanyCategoryItemClickListener.onCompanyCategoryItemManageClick(companyInfo.getId());
                }
            }
        });
        tv_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCompanyCategoryItemClickListener != null) {
                    onCompanyCategoryItemClickListener.onCompanyCategoryItemInviteClick(companyInfo.getId());
                }
            }
        });
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCompanyCategoryItemClickListener != null) {
                    onCompanyCategoryItemClickListener.onCompanyCategoryItemChangeClick(companyInfo.getId());
                }
            }
        });
    }

    public void setOnCompanyCategoryItemClickListener(OnCompanyCategoryItemClickListener onCompanyCategoryItemClickListener) {
        this.onCompanyCategoryItemClickListener = onCompanyCategoryItemClickListener;
    }

    @Override
    public void update(CompanyInfo companyInfo, boolean isExpand) {
        // The base call records the expanded flag and turns the arrow.
        super.update(companyInfo, isExpand);
        this.companyInfo = companyInfo;
        titleTextView.setText(companyInfo.getName());
        String portraitUrl = companyInfo.getPortraitUrl();
        // With no URL the default organisation icon is set directly; otherwise the loader fetches
        // the URL with that icon as placeholder.
        if (portraitUrl != null) {
            RceGlideManager.getInstance().loadPortrait(portraitUrl, portraitImageView, R.drawable.rce_ic_my_organize);
        } else {
            portraitImageView.setImageResource(R.drawable.rce_ic_my_organize);
        }
        if (isShowManage()) {
            // Users with permission on this company see manage and everyone else sees invite, so
            // at most one of the two shows.
            if (CacheManager.getInstance().getUserTeamPermissions().contains(companyInfo.getId())) {
                tv_manage.setVisibility(View.VISIBLE);
                tv_invite.setVisibility(View.GONE);
            } else {
                tv_manage.setVisibility(View.GONE);
                tv_invite.setVisibility(View.VISIBLE);
            }
            iv_change.setVisibility(View.VISIBLE);
        } else {
            iv_change.setVisibility(View.GONE);
            tv_manage.setVisibility(View.GONE);
            tv_invite.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        if(onCompanyCategoryItemClickListener != null){
            // Sends the opposite state, e.g. a collapsed row (false) asks for true; the arrow
            // turns only when update runs again.
            onCompanyCategoryItemClickListener.onCompanyCategoryItemClick(companyInfo.getId(), !isExpanded);
        }
    }
}
