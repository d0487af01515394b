package com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Container of stacked view holders; the last ViewHolderContentView child is the one on top.
 */
public class ViewHolderPanelView extends FrameLayout {
    public ViewHolderPanelView(@NonNull Context context) {
        super(context);
    }

    public ViewHolderPanelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows holder (built with this panel as parent) as the first of the stack; proxy hears when it all goes. */
    public void addViewHolder(@Nullable ContentViewProxy proxy, @NonNull AbsViewHolder holder) {
        holder.addToParent(proxy);
    }

    @Nullable
    public ViewHolderContentView getLastViewHolderContentView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof ViewHolderContentView) return (ViewHolderContentView) child;
        }
        return null;
    }
}
