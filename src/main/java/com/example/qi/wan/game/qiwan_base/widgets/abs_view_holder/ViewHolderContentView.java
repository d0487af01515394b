package com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The view of one AbsViewHolder: mCurrentProxy is that holder, mPreView the content it was stacked over.
 */
public class ViewHolderContentView extends FrameLayout {
    @Nullable
    public ViewHolderContentView mPreView;
    @Nullable
    public ContentViewProxy mCurrentProxy;

    public ViewHolderContentView(@NonNull Context context) {
        super(context);
    }

    @Nullable
    public ViewHolderContentView getMPreView() {
        return mPreView;
    }
}
