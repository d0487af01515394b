package com.example.qiwan.sdk.album.utils;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Tells indexIndicator (index, size) each time a different page settles fully in view. */
public class GalleryDecoration extends RecyclerView.ItemDecoration {
    private Function2<Integer, Integer, Unit> indexIndicator;
    private int lastIndex = RecyclerView.NO_POSITION;
    private int lastSize = -1;

    public Function2<Integer, Integer, Unit> getIndexIndicator() {
        return indexIndicator;
    }

    public void setIndexIndicator(Function2<Integer, Integer, Unit> indexIndicator) {
        this.indexIndicator = indexIndicator;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (indexIndicator == null || !(parent.getLayoutManager() instanceof LinearLayoutManager)) return;
        int index = ((LinearLayoutManager) parent.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        int size = state.getItemCount();
        if (index == RecyclerView.NO_POSITION || (index == lastIndex && size == lastSize)) return;
        lastIndex = index;
        lastSize = size;
        indexIndicator.invoke(index, size);
    }
}
