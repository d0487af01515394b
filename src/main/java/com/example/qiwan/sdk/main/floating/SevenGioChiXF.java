/*
 * Keeps one float ball on the content view of whichever activity is on top, and removes it when
 * the user is logged out, when no activity is found or when an SDK screen (a JPlayBaseActivity) is
 * on top. onCreate builds the icon at the top-start corner and, after its first layout, moves it
 * to the remembered Y (or a third of the parent's height) and snaps it to a side. setDrag moves
 * the ball by translation while a finger is down and snaps it on release, treating a short release
 * as a click. The side and Y are kept in isLeft and mY, so a ball rebuilt on another activity
 * comes back where it was left. hintUserInfo adds the greeting notice over the same content view,
 * and onDestroy takes both views away.
 */
package com.example.qiwan.sdk.main.floating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.example.qi.wan.game.qiwan_base.JPlayBaseActivity;
import com.example.qi.wan.game.qiwan_base.bean.LogInUser;
import com.example.qi.wan.game.qiwan_base.bean.UserInfo;
import com.example.qiwan.sdk.R;
import com.example.qiwan.sdk.chanel.common_util.AnalyticsEventUtil;
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK;
import com.example.qiwan.sdk.main.floatview.SevenGioChiIconFloatView;
import com.example.qiwan.sdk.main.floatview.SevenGioChiNoticeFloating;

import kotlin.Unit;

/**
 * The float ball: shown over the game's resumed activity while a user is logged in (not over the SDK's own
 * screens); it can be dragged and snaps to the nearer side; a tap opens the user center. After a login the
 * notice greets the user once.
 */
public class SevenGioChiXF {
    /**
     * Created lazily by getInstance; all float state lives on this one object.
     */
    public static SevenGioChiXF instance;

    /**
     * hintUserInfo clears this on its first greeting, so later calls show nothing until it is set
     * again.
     */
    public boolean mHintUserInfo;

    /**
     * The activity whose content view holds the ball; null while no ball is attached.
     */
    private Activity mHost;
    private SevenGioChiIconFloatView mIcon;
    private SevenGioChiNoticeFloating mNotice;
    /**
     * yz and vip are cached by setFloat so that a ball created later shows the current values.
     */
    private int yz;
    private int vip;
    /**
     * The side the ball last snapped to; it starts on the left and is passed to onInvalidate for
     * the icon's look.
     */
    private boolean isLeft = true;
    /**
     * -1 means no position yet, so the first layout puts the ball at a third of the parent's
     * height.
     */
    private float mY = -1;

    public static synchronized SevenGioChiXF getInstance() {
        if (instance == null) {
            instance = new SevenGioChiXF();
        }
        return instance;
    }

    public void onCreate() {
        Activity top = ActivityUtils.getTopActivity();
        // In any of these cases the ball is removed entirely rather than kept on an older
        // activity.
        if (UserInfo.isLoginOut() || top == null || top instanceof JPlayBaseActivity) {
            onDestroy(null);
            return;
        }
        // A different top activity: the ball leaves the old one, mIcon becomes null, and it is
        // rebuilt below on the new one.
        if (mHost != top) {
            onDestroy(null);
        }
        // The same host already has a ball, so repeated calls change nothing.
        if (mIcon != null) {
            return;
        }
        mHost = top;
        mIcon = new SevenGioChiIconFloatView(top);
        // The click uses the activity captured here, not whatever is on top at the time of the
        // tap.
        mIcon.setClickFloat(() -> FloatClick(top, "float"));
        mIcon.setIcon(vip, yz, false, false);
        mIcon.onInvalidate(isLeft, false);
        setDrag(mIcon);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        content(top).addView(mIcon, lp);
        // The ball's size and the parent's height are known only after layout, so placement waits
        // for the first layout pass.
        mIcon.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int oRight, int oBottom) {
                // The listener removes itself, so later layouts never reset the spot the user
                // dragged the ball to.
                v.removeOnLayoutChangeListener(this);
                View parent = (View) v.getParent();
                // The ball may have been replaced or detached before layout ran; in that case
                // nothing is moved.
                if (v != mIcon || parent == null) return;
                // For example, a parent 900 px high puts a new ball at Y 300.
                if (mY < 0) mY = parent.getHeight() / 3f;
                mIcon.setTranslationY(mY);
                snap(parent);
            }
        });
    }

    /** Greets the logged-in user once after a login (mHintUserInfo is set by the login callback). */
    public void hintUserInfo() {
        LogInUser user = UserInfo.getLogInUser();
        // All three are needed: the flag, a host to attach to and a logged-in user.
        if (!mHintUserInfo || mHost == null || user == null) {
            return;
        }
        mHintUserInfo = false;
        // Any notice still showing is replaced rather than stacked.
        removeNotice();
        mNotice = new SevenGioChiNoticeFloating(mHost);
        // Without a user name, the user id is shown instead.
        String name = user.getUser() == null ? UserInfo.getUserid() : user.getUser();
        // htmlEncode turns characters such as < and & in the name into entities, so the name shows
        // as text if the content is read as HTML.
        mNotice.setContent(mHost.getString(R.string.sw_float_hint_user, TextUtils.htmlEncode(name)));
        // Closing the notice detaches it and clears mNotice; the lambda returns Unit because the
        // callback comes from Kotlin.
        mNotice.onCloseView(() -> {
            removeNotice();
            return Unit.INSTANCE;
        });
        content(mHost).addView(mNotice, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    /** Removes the ball and the notice when their activity (or, for null, any) goes away. */
    public void onDestroy(Activity activity) {
        // The end of some other activity leaves the ball on the current host alone; null forces
        // removal.
        if (activity != null && activity != mHost) {
            return;
        }
        removeNotice();
        if (mIcon != null && mIcon.getParent() != null) {
            ((ViewGroup) mIcon.getParent()).removeView(mIcon);
        }
        // The fields are cleared even if the view was never attached, so the next onCreate builds
        // a new ball.
        mIcon = null;
        mHost = null;
    }

    /** A tap on the ball (or the game's floatClick): the user center, or the login when logged out. */
    public void FloatClick(Activity activity, String arg) {
        // The analytics event is recorded before the user center opens.
        AnalyticsEventUtil.getInstance().clickFloatBallEvent();
        SevenGioChiSDK.userEvent().enterUserCenter(activity);
    }

    /** The user's coupons and accumulated top-up, shown by the ball's icon. */
    public void setFloat(int yz, int vip) {
        // The values are stored even with no ball showing, and onCreate applies them when it
        // builds one.
        this.yz = yz;
        this.vip = vip;
        if (mIcon != null) {
            mIcon.setIcon(vip, yz, false, false);
        }
    }

    /**
     * The view is detached only when attached; the reference is cleared in both cases.
     */
    private void removeNotice() {
        if (mNotice != null && mNotice.getParent() != null) {
            ((ViewGroup) mNotice.getParent()).removeView(mNotice);
        }
        mNotice = null;
    }

    /**
     * android.R.id.content is the frame holding the activity's layout, so the ball is drawn above
     * the game's views in the same window.
     */
    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setDrag(SevenGioChiIconFloatView icon) {
        // Slots 0 and 1 hold the finger's raw position at down, and slots 2 and 3 hold the view's
        // translation then.
        float[] down = new float[4];
        // The system touch slop in pixels; a smaller movement counts as a tap.
        int slop = ViewConfiguration.get(icon.getContext()).getScaledTouchSlop();
        icon.setOnTouchListener((v, e) -> {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    down[0] = e.getRawX();
                    down[1] = e.getRawY();
                    down[2] = v.getTranslationX();
                    down[3] = v.getTranslationY();
                    // While the ball is held, onInvalidate is called with true; snap sets it back
                    // to false on release.
                    icon.onInvalidate(isLeft, true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The new translation is the starting translation plus the finger's offset:
                    // down at raw x 100 with translationX 0, then move to x 160, gives
                    // translationX 60.
                    v.setTranslationX(down[2] + e.getRawX() - down[0]);
                    v.setTranslationY(down[3] + e.getRawY() - down[1]);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Both axes must stay under the slop; with a slop of 8, a drift of 3 px and 5
                    // px is still a tap.
                    boolean tap = Math.abs(e.getRawX() - down[0]) < slop && Math.abs(e.getRawY() - down[1]) < slop;
                    // The ball snaps on cancel as well, so an interrupted drag still leaves it
                    // against a side.
                    snap((View) v.getParent());
                    // Only a real ACTION_UP clicks, never a cancelled gesture.
                    if (tap && e.getActionMasked() == MotionEvent.ACTION_UP) {
                        icon.clickFloat();
                    }
                    return true;
            }
            // Other actions, such as extra pointers, are not consumed.
            return false;
        });
    }

    /** Puts the ball against the nearer side, inside the parent's height, in its resting look. */
    private void snap(View parent) {
        if (mIcon == null || parent == null) return;
        // With a parent 900 px high and an icon 100 px high, maxY is 800; max(0, …) covers an icon
        // taller than its parent.
        float maxY = Math.max(0, parent.getHeight() - mIcon.getHeight());
        // The Y is clamped to the range 0 to maxY and saved in mY, so a rebuilt ball returns to
        // it.
        mY = Math.max(0, Math.min(mIcon.getTranslationY(), maxY));
        // The side is chosen by the icon's centre: with a parent 1000 wide and an icon 100 wide at
        // translationX 420, the centre is at 470, below 500, so the ball goes left.
        isLeft = mIcon.getTranslationX() + mIcon.getWidth() / 2f < parent.getWidth() / 2f;
        // A left ball sits at x 0; a right ball sits flush with the right edge.
        mIcon.setTranslationX(isLeft ? 0 : parent.getWidth() - mIcon.getWidth());
        mIcon.setTranslationY(mY);
        mIcon.onInvalidate(isLeft, false);
    }
}
