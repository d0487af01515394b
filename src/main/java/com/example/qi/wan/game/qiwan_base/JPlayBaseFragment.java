/*
 * Base fragment for SupportFragment pages. onCreateView inflates the subclass's getLayoutId(),
 * onViewCreated passes that view to the onInitView hook, and onLazyInitView calls the lazyInit
 * hook. The mSuperBackPressedSupport flag decides whether back pops this page or falls through to
 * SupportFragment's own handling.
 */
package com.example.qi.wan.game.qiwan_base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base page: inflates getLayoutId(), hands the view to onInitView, and runs lazyInit once when first visible.
 */
public abstract class JPlayBaseFragment extends SupportFragment {
    /** True: back pops this page itself. Pages that leave back to their host (tabs, children) set it false. */
    protected boolean mSuperBackPressedSupport = true;

    public boolean isMSuperBackPressedSupport() {
        return mSuperBackPressedSupport;
    }

    public void setMSuperBackPressedSupport(boolean superBackPressedSupport) {
        mSuperBackPressedSupport = superBackPressedSupport;
    }

    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInitView(view, savedInstanceState);
    }

    protected void onInitView(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        lazyInit();
    }

    protected void lazyInit() {
    }

    @Override
    public boolean onBackPressedSupport() {
        // isAdded() is checked before getParentFragmentManager(), which throws when the fragment
        // has no manager. Popping happens only with the flag set and a non-empty parent back
        // stack, and returning true marks the press as handled.
        if (mSuperBackPressedSupport && isAdded() && getParentFragmentManager().getBackStackEntryCount() > 0) {
            pop();
            return true;
        }
        return super.onBackPressedSupport();
    }
}
