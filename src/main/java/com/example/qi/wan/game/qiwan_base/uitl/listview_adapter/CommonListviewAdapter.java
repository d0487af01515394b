/*
 * Fills a ListView from a list using one row layout. getView either reuses a row's
 * ListviewViewHolder through the view tag or inflates a new one, then passes it to the abstract
 * convert with the item and its position. replace and addAll change the list in place and then ask
 * the ListView to redraw.
 */
package com.example.qi.wan.game.qiwan_base.uitl.listview_adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * ListView adapter over the caller's own list (kept, not copied), one layout per row.
 */
public abstract class CommonListviewAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private final int mLayoutId;
    private final List<T> mData;

    public CommonListviewAdapter(Context context, @LayoutRes int layoutId, List<T> data) {
        mContext = context;
        mLayoutId = layoutId;
        mData = data;
    }

    public abstract void convert(ListviewViewHolder viewHolder, T item, int position);

    public void replace(@Nullable List<T> ls) {
        mData.clear();
        if (ls != null) mData.addAll(ls);
        notifyDataSetChanged();
    }

    public void addAll(List<T> ls) {
        mData.addAll(ls);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Nullable
    @Override
    public T getItem(int position) {
        // A position out of range gives null instead of throwing, so convert may receive a null
        // item.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView must be one this adapter made, because its tag is cast to
        // ListviewViewHolder.
        ListviewViewHolder holder = convertView == null
                ? new ListviewViewHolder(mContext, mLayoutId, parent) : (ListviewViewHolder) convertView.getTag();
        convert(holder, getItem(position), position);
        return holder.mConvertView;
    }
}
