/*
 * Switches between the content children and one state view by setting visibility. Each show method
 * gets its state view from state, inflated on the first call, then calls show to pick the visible
 * set and fills in the stored text. Text and listener setters only store values, which take effect
 * at the next show call.
 */
package com.example.qi.wan.game.qiwan_base.widgets.loading_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.qiwan.sdk.R;

/**
 * Shows its own children (the content) or one state view: loading, empty, or error with a retry
 * button. State views are inflated on first use; their text goes in a TextView @id/base_state_text.
 */
public class LoadingLayout extends FrameLayout {
    /**
     * Layouts for the loading and empty states; setLoading and setEmpty replace them, while the
     * error layout is fixed.
     */
    private int mLoadingId = R.layout.base_state_loading;
    private int mEmptyId = R.layout.base_state_empty;
    private View mLoadingView, mEmptyView, mErrorView;
    private String mErrorText, mEmptyText;
    private OnClickListener mRetryListener;

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        show(mLoadingView = state(mLoadingView, mLoadingId));
    }

    public void showEmpty() {
        show(mEmptyView = state(mEmptyView, mEmptyId));
        text(mEmptyView, mEmptyText);
    }

    public void showError() {
        show(mErrorView = state(mErrorView, R.layout.base_state_error));
        text(mErrorView, mErrorText);
        // The retry listener is read only here, so a listener set while the error view is up takes
        // effect at the next showError; with no listener the button is hidden.
        View retry = mErrorView.findViewById(R.id.base_state_retry);
        if (retry != null) {
            retry.setOnClickListener(mRetryListener);
            retry.setVisibility(mRetryListener == null ? GONE : VISIBLE);
        }
    }

    public void showContent() {
        show(null);
    }

    /**
     * Drops the inflated loading view so the next showLoading inflates the new layout; if it was
     * on screen, the content stays hidden until another show call.
     */
    public void setLoading(int layoutId) {
        mLoadingId = layoutId;
        removeView(mLoadingView);
        mLoadingView = null;
    }

    public void setEmpty(int layoutId) {
        mEmptyId = layoutId;
        removeView(mEmptyView);
        mEmptyView = null;
    }

    public String getMErrorText() {
        return mErrorText;
    }

    public void setMErrorText(String text) {
        mErrorText = text;
    }

    public void setErrorText(String text) {
        mErrorText = text;
    }

    public String getEmptyText() {
        return mEmptyText;
    }

    public void setEmptyText(String text) {
        mEmptyText = text;
    }

    public void setMEmptyText(String text) {
        mEmptyText = text;
    }

    public OnClickListener getMRetryListener() {
        return mRetryListener;
    }

    public void setMRetryListener(OnClickListener listener) {
        mRetryListener = listener;
    }

    public void setRetryListener(OnClickListener listener) {
        mRetryListener = listener;
    }

    /**
     * Inflates without attaching and then adds the view last, so it sits above the content
     * children; an existing view is returned as it is.
     */
    private View state(View view, int layoutId) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
            addView(view);
        }
        return view;
    }

    /** Shows only the given state view, or with null only the content children. */
    private void show(View shown) {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            boolean isState = c == mLoadingView || c == mEmptyView || c == mErrorView;
            // With null, content children become visible and every state view gone; otherwise only
            // the given view is visible, content included in the hidden ones.
            c.setVisibility((shown == null ? !isState : c == shown) ? VISIBLE : GONE);
        }
    }

    /**
     * A null text or a layout without base_state_text leaves the current text untouched.
     */
    private static void text(View root, String text) {
        TextView tv = root.findViewById(R.id.base_state_text);
        if (tv != null && text != null) {
            tv.setText(text);
        }
    }
}
