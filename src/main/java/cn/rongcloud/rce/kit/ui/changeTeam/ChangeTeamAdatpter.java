/*
 * Shows the user's companies as a RecyclerView list: each row gets a name, a portrait loaded
 * through RceGlideManager and a highlighted style when its id matches the company id of the cached
 * own staff info. Row taps go to the public callback, and updateMainCompany reorders the list so a
 * chosen company moves to the top.
 */
package cn.rongcloud.rce.kit.ui.changeTeam;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.glide.RceGlideManager;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

import com.airbnb.lottie.animation.content.Content;

import java.util.List;

public class ChangeTeamAdatpter extends RecyclerView.Adapter<ChangeTeamAdatpter.MyViewHolder> {
    /**
     * The adapter reorders this list in place, so a caller holding the same list reference sees
     * the new order too.
     */
    private List<CompanyInfo> itemList;
    public Content content;
    public Callback callback;

    public ChangeTeamAdatpter(List<CompanyInfo> itemList) {
        this.itemList = itemList;
    }

    /**
     * Only swaps the reference; the caller has to call a notify method afterwards for the
     * RecyclerView to redraw.
     */
    public void setNewList(List<CompanyInfo> itemList) {
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_change_team, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CompanyInfo companyInfo = itemList.get(position);

        holder.ll_tv.setText(companyInfo.getName());
        RceGlideManager.getInstance()
                .loadPortrait(companyInfo.getPortraitUrl(), holder.ll_iv, 14,
                        cn.rongcloud.contact.R.drawable.rce_ic_my_organize);
        StaffInfo myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
        // The row whose id equals the company of the current staff info gets the main background
        // and text colour; all others get the normal ones, which are set in both branches so
        // recycled holders lose stale styling.
        if (companyInfo.getId().equals(myStaffInfo.getCompanyId())) {
            holder.ll_item.setBackgroundResource(R.drawable.rc_change_team_main);
            holder.ll_tv.setTextColor(0xFFDE0023);
        } else {
            holder.ll_item.setBackgroundResource(R.drawable.rc_change_team_normal);
            holder.ll_tv.setTextColor(0x802A2A2A);
        }

        // Tapping needs callback to have been set beforehand; it receives the CompanyInfo bound to
        // this row.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSettingClick(companyInfo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Finds the first item with the given id and moves it to index 0; for example, ids [A, B, C]
     * with C gives [C, A, B]. When the id is missing or already first, updatePosition stays 0 and
     * nothing changes or redraws.
     */
    public void updateMainCompany(String companyId) {
        int updatePosition = 0;
        for (int i = 0; i < itemList.size(); i++) {
            if (companyId.equals(itemList.get(i).getId())) {
                updatePosition = i;
                break;
            }
        }
        if (updatePosition != 0) {
            CompanyInfo remove = itemList.remove(updatePosition);
            itemList.add(0, remove);
            notifyDataSetChanged();
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ll_iv;
        TextView ll_tv;
        LinearLayout ll_item;

        public MyViewHolder(View itemView) {
            super(itemView);
            ll_iv = itemView.findViewById(R.id.ll_iv);
            ll_tv = itemView.findViewById(R.id.ll_tv);
            ll_item = itemView.findViewById(R.id.ll_item);
        }
    }

    public interface Callback {
        void onSettingClick(CompanyInfo companyInfo);
    }
}
