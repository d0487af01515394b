/*
 * Ties BaseQuickAdapter to one row layout whose holders are JssBaseViewHolder, with load-more
 * support through LoadMoreModule.
 */
package com.example.qi.wan.game.qiwan_base.recycler;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;

/**
 * Single-layout adapter binding through JssBaseViewHolder; items may be null (empty slots).
 */
public class JssBaseQuickAdapter<T> extends BaseQuickAdapter<T, JssBaseViewHolder> implements LoadMoreModule {
    public JssBaseQuickAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    /**
     * Binds nothing; a subclass overrides it to fill a row.
     */
    @Override
    protected void convert(JssBaseViewHolder holder, T item) {
    }

    /**
     * Overridden so the adapter's row holders are JssBaseViewHolder, whose chaining setters a
     * subclass can use in convert.
     */
    @NonNull
    @Override
    protected JssBaseViewHolder createBaseViewHolder(@NonNull View view) {
        return new JssBaseViewHolder(view);
    }

    /**
     * Empties the backing list and redraws all rows.
     */
    public void clears() {
        getData().clear();
        notifyDataSetChanged();
    }
}
