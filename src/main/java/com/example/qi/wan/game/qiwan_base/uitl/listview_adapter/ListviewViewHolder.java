/*
 * Holds one inflated ListView row, tagged with itself so the adapter can find it again on reuse,
 * and caches its child views by id in a SparseArray. Setters find views through that cache and
 * return the holder; the image setters go through the ViewExt loader.
 */
package com.example.qi.wan.game.qiwan_base.uitl.listview_adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.example.qi.wan.game.qiwan_base.uitl.ViewExtKt;

/**
 * One ListView row: its views looked up once, with chainable setters.
 */
public class ListviewViewHolder {
    final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<>();

    /**
     * Package-private, because rows are made by CommonListviewAdapter, which reads the tag set
     * here.
     */
    ListviewViewHolder(Context context, int layoutId, ViewGroup parent) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * The cast is unchecked, so asking for an id as the wrong view type fails at the caller with
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private <V extends View> V view(int id) {
        View v = mViews.get(id);
        // An id that is not found is stored as null, so it is searched for again on the next call.
        if (v == null) {
            v = mConvertView.findViewById(id);
            mViews.put(id, v);
        }
        return (V) v;
    }

    public ListviewViewHolder setText(int id, @Nullable CharSequence text) {
        this.<TextView>view(id).setText(text);
        return this;
    }

    public ListviewViewHolder setViewOnClick(int id, View.OnClickListener listener) {
        view(id).setOnClickListener(listener);
        return this;
    }

    public ListviewViewHolder setImageByUrl(int id, @Nullable String url) {
        ViewExtKt.netUrl(this.<ImageView>view(id), url);
        return this;
    }

    /** The placeholder shows until the image comes, and stays if it fails. */
    public ListviewViewHolder setImageByUrl(int id, String url, @DrawableRes int placeholder) {
        ImageView iv = view(id);
        ViewExtKt.netUrl(iv, url);
        // On a cache hit, netUrl sets the bitmap at once. Otherwise the drawable is still null
        // here, and the placeholder shows until the fetched bitmap replaces it.
        if (iv.getDrawable() == null) iv.setImageResource(placeholder);
        return this;
    }

    public ListviewViewHolder setVisible(int id, boolean visible) {
        view(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ListviewViewHolder setBgResource(int id, @DrawableRes int res) {
        view(id).setBackgroundResource(res);
        return this;
    }

    public ListviewViewHolder setTextColor(int id, @ColorInt int color) {
        this.<TextView>view(id).setTextColor(color);
        return this;
    }
}
