// Stand-in for the com.bit.adapter RecyclerView adapter library: the row holder of its adapters.
package com.bit.adapter.rvadapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderRv extends RecyclerView.ViewHolder {

    public ViewHolderRv(@NonNull View itemView) {
        super(itemView);
    }
}
