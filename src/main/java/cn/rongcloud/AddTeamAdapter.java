/*
 * Binds team search results to RecyclerView rows and forwards a row tap to the listener given to
 * setListener. setList keeps the given list itself, not a copy, and does not notify the view, so
 * the caller refreshes the RecyclerView after setting rows.
 */
package cn.rongcloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.rce.lib.model.AddTeamInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the team search in AddTeamActivity: team name and member count; a tap hands the row on.
 */
public class AddTeamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(AddTeamInfo.RowsBean bean);
    }

    private final Context context;
    private List<AddTeamInfo.RowsBean> list = new ArrayList<>();
    private OnItemClickListener listener;

    public AddTeamAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** A null list clears the rows. */
    public void setList(List<AddTeamInfo.RowsBean> list) {
        this.list = list == null ? new ArrayList<>() : list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
        // row; the text views are looked up again on every bind rather than cached in the holder.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_add_team, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A null member count shows as 0, so a team of 12 reads "12人" and a team with no count
        // reads "0人".
        AddTeamInfo.RowsBean bean = list.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(bean.getName());
        ((TextView) holder.itemView.findViewById(R.id.tv_count)).setText(
                String.format("%d人", bean.getMemberCount() == null ? 0 : bean.getMemberCount()));
        // The click handler is replaced on every bind, so a recycled row always reports the bean
        // at its current position; listener is read at tap time, so setListener may come after
        // binding.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
