/*
 * Wraps BaseViewHolder so that each setter returns this holder and calls can be chained. Image
 * setters hand off to the ViewExt loaders, and the two visibility setters differ in whether they
 * use GONE or INVISIBLE.
 */
package com.example.qi.wan.game.qiwan_base.recycler;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.qi.wan.game.qiwan_base.uitl.ViewExtKt;

/**
 * Row holder whose setters return it, so they chain.
 */
public class JssBaseViewHolder extends BaseViewHolder {
    public JssBaseViewHolder(@NonNull View view) {
        super(view);
    }

    /**
     * The return type is narrowed to JssBaseViewHolder so that a chain started here keeps the
     * extra setters.
     */
    @NonNull
    @Override
    public JssBaseViewHolder setText(int viewId, @Nullable CharSequence value) {
        super.setText(viewId, value);
        return this;
    }

    @NonNull
    @Override
    public JssBaseViewHolder setImageResource(int viewId, @DrawableRes int imageResId) {
        super.setImageResource(viewId, imageResId);
        return this;
    }

    /**
     * netUrl clears the image first, so a null or empty url leaves the view blank.
     */
    public JssBaseViewHolder setImageNetUrl(int viewId, @Nullable String url) {
        ViewExtKt.netUrl(this.<ImageView>getView(viewId), url);
        return this;
    }

    /**
     * Does the same as setImageNetUrl, since netUrlNor only calls netUrl.
     */
    public JssBaseViewHolder setImageNetUrlNor(int viewId, @NonNull String url) {
        ViewExtKt.netUrlNor(this.<ImageView>getView(viewId), url);
        return this;
    }

    /** Shown, or gone (takes no space). */
    public JssBaseViewHolder setViewVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Shown, or invisible (keeps its space). */
    public JssBaseViewHolder setJsVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /**
     * Sets the view's selected state, which a selector drawable or colour on the view can react
     * to.
     */
    public JssBaseViewHolder setViewSelect(int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }
}
