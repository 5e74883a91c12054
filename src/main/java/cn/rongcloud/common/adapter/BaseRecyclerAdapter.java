/*
 * Generic RecyclerView adapter that keeps its items in mData and leaves view creation and binding
 * to subclasses through onViewHolder and onBind. The final onCreateViewHolder and onBindViewHolder
 * send every holder through these hooks. Binding also attaches a click handler that forwards to
 * the current OnRecyclerItemClickListener. The add and remove methods change mData first and then
 * send the matching fine-grained notify call, while setItems and removeAllItems refresh
 * everything.
 */
package cn.rongcloud.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<VH> {
  /**
   * Backing list. The list constructor and setItems store the caller's list itself, so later
   * outside changes to that list show up here without any notify call.
   */
  protected List<T> mData;
  protected Context mContext;

  protected OnRecyclerItemClickListener mItemClickListener;
  protected LayoutInflater inflater;

  public BaseRecyclerAdapter(Context context) {
    mContext = context;
    mData = new ArrayList();
    inflater = LayoutInflater.from(mContext);
  }

  public BaseRecyclerAdapter(Context context, List<T> list) {
    // A null list becomes an empty one so that later add calls don't fail.
    list = list == null ? new ArrayList<T>() : list;
    mContext = context;
    mData = list;
    inflater = LayoutInflater.from(mContext);
  }

  public BaseRecyclerAdapter(Context context, T[] tList) {
    mContext = context;
    mData = new ArrayList<>();
    inflater = LayoutInflater.from(mContext);
    Collections.addAll(mData, tList);
  }

  @Override
  public int getItemCount() {
    return mData == null ? 0 : mData.size();
  }

  @Override
  public final VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // Hands the subclass the listener as it is now. The click handler set in onBindViewHolder
    // instead reads the field again on each click.
    return onViewHolder(viewGroup, viewType, mItemClickListener);
  }

  @Override
  public final void onBindViewHolder(final VH holder, final int position) {
    T data = mData.get(position);
    // Uses getAdapterPosition rather than position, because items inserted or removed after binding shift
    // the holder's position.
    holder.itemView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mItemClickListener != null)
              mItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
          }
        });
    onBind(holder, position, data);
  }

  protected abstract VH onViewHolder(
      ViewGroup parent, int viewType, OnRecyclerItemClickListener itemClickListener);

  protected abstract void onBind(VH holder, final int position, T data);

  /** 设置新的集合数据 */
  public void setItems(List<T> list) {
    mData = list;
    notifyDataSetChanged();
  }

  /** 追加单个item */
  public void addItem(T item) {
    try {
      // Inserts at the front, not the end, so the new item becomes position 0.
      mData.add(0, item);
      notifyItemInserted(0);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /** 追加单个item */
  public void addItem(T item, int index) {
    // Clamps only from above: with 3 items, an index of 10 becomes 3 and the item is appended.
    index = Math.min(index, mData.size());
    mData.add(index, item);
    notifyItemInserted(index);
  }

  /** 追加一组item */
  public void addItems(List<T> list) {
    // The start is read before addAll so that the inserted range begins at the old size. For
    // example, 4 existing items plus 2 new ones notifies positions 4 and 5.
    int startIndex = mData.size();
    mData.addAll(list);
    notifyItemRangeInserted(startIndex, list.size());
  }

  /**
   * 删除指定item
   *
   * @param index item所在下标
   */
  public void removeItem(int index) {
    mData.remove(index);
    // With 0 as the target size, this forces a full refresh when the list has just become empty,
    // before the removal notice goes out.
    compatibilityDataSizeChanged(0);
    notifyItemRemoved(index);
    // Rebinds the items from index onward so that their bound positions match the shifted list.
    notifyItemRangeChanged(index, getItemCount());
  }

  /**
   * 当数据集合为空时，notifyItemRemoved当前刷新 notifyItemRemoved的个数是递增0，notifyItemRemoved引起一致性错乱的问题
   * 解决方案用notifyDataSetChanged，重新刷新适配器
   */
  private void compatibilityDataSizeChanged(int isEmpty) {
    int dataSize = mData == null ? 0 : mData.size();
    if (dataSize == isEmpty) {
      this.notifyDataSetChanged();
    }
  }

  /**
   * 删除指定item
   *
   * @param item 指定item数据
   */
  public void removeItem(T item) {
    ListIterator lt = mData.listIterator(); // 得到迭代器
    int index = 0;
    while (lt.hasNext()) {
      Object obj = lt.next();
      // Matches by identity, not equals, and removes every occurrence. For [a, b, a], removing a
      // notifies index 0 and then index 1, leaving [b].
      if (obj == item) {
        lt.remove();
        notifyItemRemoved(index);
        // the next item now sits at this index
        continue;
      }
      index++;
    }
  }

  /**
   * @param index item所在下标
   * @return T
   */
  public T getItem(int index) {
    // Indexes at or past the end give null rather than an exception.
    return index < mData.size() ? mData.get(index) : null;
  }

  /** 移除所有视图 */
  public void removeAllItems() {
    mData.clear();
    notifyDataSetChanged();
  }

  /**
   * 返回列表内容
   *
   * @return List<T>
   */
  public List<T> getDataList() {
    return this.mData;
  }

  public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener onItemClickListener) {
    mItemClickListener = onItemClickListener;
  }

  /** item点击事件接口 */
  public interface OnRecyclerItemClickListener {
    void onItemClick(View itemView, int position);
  }
}
