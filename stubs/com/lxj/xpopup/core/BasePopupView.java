// Stand-in for XPopup 2.x (com.lxj.xpopup.core.BasePopupView): a layer over the whole window of the popup's activity
// (or of its top dialog) holding the popup's box; show() adds it with the shade, dismiss() removes it.
package com.lxj.xpopup.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    /** Holds the popup's own views; sized by getPopupWidth/Height and getMaxWidth/Height. */
    protected final FrameLayout popupBox;
    private Window hostWindow;
    private boolean created, dismissing, downOutside;
    private float shown;
    private int statusBarTop;
    private Bitmap blurBg;
    private ValueAnimator anim;
    private OnBackPressedCallback back;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect rect = new Rect();

    public BasePopupView(Context context) {
        super(context);
        setWillNotDraw(false);
        setFocusableInTouchMode(true);
        popupBox = new FrameLayout(context) {
            @Override
            protected void onMeasure(int w, int h) {
                super.onMeasure(limit(w, getPopupWidth(), getMaxWidth()), limit(h, getPopupHeight(), getMaxHeight()));
            }
        };
        addView(popupBox);
    }

    private static int limit(int spec, int exact, int max) {
        int size = MeasureSpec.getSize(spec), mode = MeasureSpec.getMode(spec);
        if (exact > 0) {
            if (max > 0) exact = Math.min(exact, max);
            return MeasureSpec.makeMeasureSpec(mode == MeasureSpec.UNSPECIFIED ? exact : Math.min(exact, size), MeasureSpec.EXACTLY);
        }
        if (max > 0 && (mode == MeasureSpec.UNSPECIFIED || size > max))
            return MeasureSpec.makeMeasureSpec(max, mode == MeasureSpec.EXACTLY ? mode : MeasureSpec.AT_MOST);
        return spec;
    }

    protected int getImplLayoutId() { return 0; }
    protected int getMaxWidth() { return popupInfo.maxWidth; }
    protected int getMaxHeight() { return popupInfo.maxHeight; }
    protected int getPopupWidth() { return popupInfo.popupWidth; }
    protected int getPopupHeight() { return popupInfo.popupHeight; }
    /** Once, after the popup's layout is inflated and first attached (again after a destroying dismiss). */
    protected void onCreate() {}
    protected void onShow() {}
    protected void onDismiss() {}

    /** Where the box sits in the layer; the plain popup fills it. */
    protected LayoutParams popupBoxParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }

    /** Places the box for how far it has come in: 0 hidden, 1 shown. */
    protected void popupBoxAt(float f) { popupBox.setAlpha(f); }

    public Activity getActivity() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    public Window getHostWindow() {
        Activity a = getActivity();
        return hostWindow != null ? hostWindow : a != null ? a.getWindow() : null;
    }

    public BasePopupView show() {
        Activity a = getActivity();
        if (getParent() != null || a == null || a.isFinishing()) return this;
        hostWindow = topWindow(a);
        ViewGroup decor = (ViewGroup) hostWindow.getDecorView();
        blurBg = popupInfo.hasBlurBg ? snapshot(decor) : null;
        if (!created && getImplLayoutId() != 0)
            popupBox.addView(LayoutInflater.from(getContext()).inflate(getImplLayoutId(), popupBox, false));
        popupBox.setLayoutParams(popupBoxParams());
        shown = 0f;
        popupBoxAt(0f);
        int hiddenBars = (popupInfo.hasStatusBar ? 0 : WindowInsetsCompat.Type.statusBars())
                | (popupInfo.hasNavigationBar ? 0 : WindowInsetsCompat.Type.navigationBars());
        if (hiddenBars != 0) {
            WindowInsetsControllerCompat bars = new WindowInsetsControllerCompat(hostWindow, decor);
            bars.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            bars.hide(hiddenBars);
        }
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            applyInsets(insets);
            return insets;
        });
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decor);
        if (insets != null) applyInsets(insets);
        requestFocus();
        if (a instanceof ComponentActivity) {
            back = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (popupInfo.dismissOnBackPressed) dismiss();
                }
            };
            ((ComponentActivity) a).getOnBackPressedDispatcher().addCallback(back);
        }
        if (!created) {
            created = true;
            onCreate();
        }
        animateTo(1f, () -> {
            onShow();
            if (popupInfo.autoOpenSoftInput) openSoftInput(popupBox);
        });
        return this;
    }

    public void dismiss() {
        if (getParent() == null || dismissing) return;
        dismissing = true;
        if (findFocus() != null)
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
        if (back != null) back.remove();
        back = null;
        animateTo(0f, () -> {
            if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
            dismissing = false;
            blurBg = null;
            if (popupInfo.isDestroyOnDismiss) {
                popupBox.removeAllViews();
                created = false;
            }
            onDismiss();
            if (popupInfo.callback != null) popupInfo.callback.onDismiss(this);
        });
    }

    private void animateTo(float to, Runnable end) {
        ValueAnimator old = anim;
        anim = null;
        if (old != null) old.cancel();
        ValueAnimator a = ValueAnimator.ofFloat(shown, to).setDuration(250);
        a.addUpdateListener(v -> {
            shown = (float) v.getAnimatedValue();
            popupBoxAt(shown);
            invalidate();
        });
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (anim != animator) return;
                anim = null;
                end.run();
            }
        });
        anim = a;
        a.start();
    }

    private void applyInsets(WindowInsetsCompat insets) {
        statusBarTop = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        int bottom = popupInfo.hasNavigationBar ? insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom : 0;
        if (popupInfo.moveUpToKeyboard) bottom = Math.max(bottom, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom);
        setPadding(0, popupInfo.hasStatusBar ? statusBarTop : 0, 0, bottom);
    }

    private static boolean openSoftInput(View v) {
        if (v instanceof EditText) {
            v.requestFocus();
            ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            return true;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (openSoftInput(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    /** The window the popup goes over: the activity's, or that of the top dialog fragment it shows. */
    private static Window topWindow(Activity a) {
        Dialog d = a instanceof FragmentActivity ? topDialog(((FragmentActivity) a).getSupportFragmentManager()) : null;
        return d != null && d.getWindow() != null ? d.getWindow() : a.getWindow();
    }

    private static Dialog topDialog(FragmentManager fm) {
        Dialog top = null;
        for (Fragment f : fm.getFragments()) {
            if (f instanceof DialogFragment) {
                Dialog d = ((DialogFragment) f).getDialog();
                if (d != null && d.isShowing()) top = d;
            }
            Dialog child = f.isAdded() ? topDialog(f.getChildFragmentManager()) : null;
            if (child != null) top = child;
        }
        return top;
    }

    /** An eighth-size copy of the window; drawn back scaled up and filtered it is the blurred background. */
    private static Bitmap snapshot(View v) {
        if (v.getWidth() < 8 || v.getHeight() < 8) return null;
        Bitmap b = Bitmap.createBitmap(v.getWidth() / 8, v.getHeight() / 8, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.scale(1 / 8f, 1 / 8f);
        v.draw(c);
        return b;
    }

    private int faded(int color) {
        return (color & 0xFFFFFF) | ((int) (Color.alpha(color) * shown) << 24);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (blurBg != null) {
            paint.setColor(Color.BLACK);
            paint.setAlpha((int) (255 * shown));
            rect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(blurBg, null, rect, paint);
        }
        if (popupInfo.hasShadowBg) {
            canvas.drawColor(faded(popupInfo.shadowBgColor));
        } else if (popupInfo.hasStatusBarShadow && statusBarTop > 0) {
            paint.setColor(faded(popupInfo.shadowBgColor));
            canvas.drawRect(0, 0, getWidth(), statusBarTop, paint);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event);
        if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.dismissOnBackPressed) dismiss();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        popupBox.getHitRect(rect);
        boolean outside = !rect.contains((int) e.getX(), (int) e.getY());
        if (e.getAction() == MotionEvent.ACTION_DOWN) downOutside = outside;
        else if (e.getAction() == MotionEvent.ACTION_UP && downOutside && outside && popupInfo.dismissOnTouchOutside) dismiss();
        return true;
    }
}
