package com.example.qi.wan.game.qiwan_base.widgets.xview.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for the custom views' adapters. Observers are kept in a DataSetObservable and told when the
 * data changes.
 */
public abstract class XBaseAdapter {
    /**
     * DataSetObservable throws on a null or already registered observer. The error is caught and
     * printed here, so callers never get an exception.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        try {
            mObservable.registerObserver(observer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing a null or unregistered observer is caught and only printed, the same way.
     */
    public void unregisterDataSetObserver(DataSetObserver observer) {
        try {
            mObservable.unregisterObserver(observer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies the attached observers that the underlying data has been changed
     * and any View reflecting the data set should refresh itself.
     */
    public void notifyDataSetChanged() {
        // Calls onChanged on every observer registered at this moment.
        mObservable.notifyChanged();
    }


    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    public abstract int getCount();

    /**
     * @param position  Position of the item whose data we want within the adapter's
     *                  data set.
     * @param container The adapter's parent view that we will use in cases where
     *                  we inflate a new view.
     * @return the view for the item
     */
    public abstract View getView(int position, ViewGroup container);

    private final DataSetObservable mObservable = new DataSetObservable();

}
