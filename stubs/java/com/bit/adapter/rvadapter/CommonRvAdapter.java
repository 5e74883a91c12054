// Stand-in for the com.bit.adapter RecyclerView adapter library: one row layout, rows filled by convert.
package com.bit.adapter.rvadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

public abstract class CommonRvAdapter<T> extends MultiItemTypeAdapter<T> {

    protected int mLayoutId;

    public CommonRvAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        mLayoutId = layoutId;
    }

    public abstract void convert(ViewHolderRv holder, T t, int position);

    @NonNull
    @Override
    public ViewHolderRv onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        ViewHolderRv holder = new ViewHolderRv(view);
        setListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderRv holder, int position) {
        convert(holder, mDatas.get(position), position);
    }
}
