/*
 * Extends the provider multi-adapter so its view holders are created as JssBaseViewHolder, and
 * implements LoadMoreModule for the library's load-more support. It also keeps one optional
 * Fragment reference: attachFragment sets it, detachFragment clears it, and getAttachFragment
 * returns it, null before attaching or after detaching.
 */
package com.example.qi.wan.game.qiwan_base.multi.basic;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder;

/**
 * Provider adapter whose holders are JssBaseViewHolders; providers reach the hosting fragment through it.
 */
public abstract class JssBaseProviderMultiAdapter<T, VH extends JssBaseViewHolder> extends BaseProviderMultiAdapter<T>
        implements LoadMoreModule {
    private Fragment mAttachFragment;

    public JssBaseProviderMultiAdapter(@Nullable java.util.List<T> data) {
        super(data);
    }

    public void attachFragment(Fragment fragment) {
        mAttachFragment = fragment;
    }

    public void detachFragment() {
        mAttachFragment = null;
    }

    @Nullable
    public Fragment getAttachFragment() {
        return mAttachFragment;
    }

    @NonNull
    @Override
    protected BaseViewHolder createBaseViewHolder(@NonNull View view) {
        // Every holder built here is a JssBaseViewHolder, which lets item providers cast to that
        // type.
        return new JssBaseViewHolder(view);
    }
}
