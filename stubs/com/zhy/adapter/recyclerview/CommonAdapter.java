// Stand-in for the base-rvadapter library's CommonAdapter (com.zhy.adapter.recyclerview, not served by any
// registry): a RecyclerView adapter over a list that inflates one layout per row into the app's ItemViewHolder
// and lets the subclass fill it in convert.
package com.zhy.adapter.recyclerview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ui.holder.ItemViewHolder;

/**
 * Unlike the library's CommonAdapter, which builds on its MultiItemTypeAdapter and its own
 * ViewHolder, rows here use the app's ItemViewHolder and there is no item-click listener.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {
    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    protected abstract void convert(ItemViewHolder holder, T t, int position);

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ItemViewHolder.create(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public List<T> getDatas() {
        return mDatas;
    }
}
