package com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A page shown inside a parent view without an activity or fragment. It is either the first of a
 * stack (addToParent(proxy)) or stacked over the content of another holder (addToParent(preView)),
 * which it hides until removeFromParent shows it again.
 */
public abstract class AbsViewHolder implements ContentViewProxy {
    @NonNull
    protected Context mContext;
    @NonNull
    protected ViewGroup mParentView;
    @Nullable
    protected ViewHolderContentView mContentView;
    /** Told by removeAllFromParent: the host proxy, or the holder this one was stacked over. */
    @Nullable
    private ContentViewProxy mUpper;

    public AbsViewHolder(@NonNull Context context, @NonNull ViewGroup parentView) {
        mContext = context;
        mParentView = parentView;
        mContentView = new ViewHolderContentView(context);
        mContentView.mCurrentProxy = this;
    }

    @NonNull
    public Context getMContext() {
        return mContext;
    }

    @NonNull
    public ViewGroup getMParentView() {
        return mParentView;
    }

    @Nullable
    public ViewHolderContentView getMContentView() {
        return mContentView;
    }

    public abstract int getLayoutId();

    /** Runs once the layout is inflated and added, after the setters called before addToParent. */
    public abstract void initView();

    public FrameLayout.LayoutParams layoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    public final void addToParent(@Nullable ContentViewProxy proxy) {
        mUpper = proxy;
        show(null);
    }

    public final void addToParent(@Nullable ViewHolderContentView preView) {
        mContentView.mPreView = preView;
        mUpper = preView == null ? null : preView.mCurrentProxy;
        show(preView);
    }

    private void show(@Nullable ViewHolderContentView preView) {
        LayoutInflater.from(mContext).inflate(getLayoutId(), mContentView, true);
        mContentView.setVisibility(View.INVISIBLE);
        mParentView.addView(mContentView, layoutParams());
        initView();
        enterInAnim(preView);
    }

    /** Hides the content stacked under and shows this one. */
    public void enterInAnim(@Nullable ViewHolderContentView mPreView) {
        if (mPreView != null) mPreView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
    }

    /** Undoes enterInAnim. */
    public void exitAnim() {
        if (mContentView.mPreView != null) mContentView.mPreView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
    }

    /** Detaches the content view; overrides may call it when their exit animation ends. */
    public void onRemove() {
        ViewParent parent = mContentView.getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(mContentView);
    }

    /** Called when this holder's content is shown again after the one stacked over it left. */
    public void onReViews() {
    }

    /** Leaves and shows the content under; the first of a stack takes the whole stack with it. */
    @Override
    public void removeFromParent() {
        ViewHolderContentView pre = mContentView.mPreView;
        if (pre == null) {
            removeAllFromParent();
            return;
        }
        exitAnim();
        onRemove();
        if (pre.mCurrentProxy instanceof AbsViewHolder) ((AbsViewHolder) pre.mCurrentProxy).onReViews();
    }

    @Override
    public void removeAllFromParent() {
        exitAnim();
        onRemove();
        ContentViewProxy upper = mUpper;
        mUpper = null;
        if (upper != null) upper.removeAllFromParent();
    }
}
