// Stands in for the Fragmentation library's SupportFragment (not served here): pages started over each other in one
// container through the FragmentManager back stack, visibility callbacks, and a lazy hook run when first visible.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment implements ISupportFragment {
    protected FragmentActivity _mActivity;
    private boolean mVisible, mLazyDone;
    private Bundle mSavedState;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        _mActivity = requireActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        setVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }

    void updateVisible() {
        Fragment p = getParentFragment();
        setVisible(isResumed() && !isHidden() && (!(p instanceof SupportFragment) || ((SupportFragment) p).mVisible));
    }

    private void setVisible(boolean visible) {
        if (visible == mVisible) return;
        mVisible = visible;
        if (visible) {
            if (!mLazyDone) {
                mLazyDone = true;
                onLazyInitView(mSavedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (isAdded()) for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof SupportFragment) ((SupportFragment) f).updateVisible();
        }
    }

    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return null;
    }

    /** Adds the page over this one in the same container, with a back-stack entry that pop() undoes. */
    public void start(ISupportFragment toFragment) {
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        FragmentAnimator a = toFragment.onCreateFragmentAnimator();
        if (a != null) ft.setCustomAnimations(a.enter, a.exit, a.popEnter, a.popExit);
        ft.add(getId(), (Fragment) toFragment).hide(this).addToBackStack(null).commitAllowingStateLoss();
    }

    public void pop() {
        if (!isAdded()) return;
        FragmentManager fm = getParentFragmentManager();
        if (fm.getBackStackEntryCount() > 0) fm.popBackStack();
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        getChildFragmentManager().beginTransaction().replace(containerId, (Fragment) toFragment).commitAllowingStateLoss();
    }

    public void hideSoftInput() {
        View v = _mActivity == null ? null : _mActivity.getCurrentFocus();
        if (v == null) v = getView();
        if (v == null) return;
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
