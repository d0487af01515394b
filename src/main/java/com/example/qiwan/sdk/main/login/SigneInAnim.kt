/*
 * Plays rotating enter and exit animations on a ViewHolderContentView while its preview view is
 * hidden or faded. enterInAnim hides the preview, rotates the content in, then removes the preview
 * from layout. exitAnim fades the preview, rotates the content out, hides the content, then runs
 * the caller's onEnd. Both use the same 500 ms duration through YoYo.
 */
package com.example.qiwan.sdk.main.login

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.example.qi.wan.game.qiwan_base.uitl.CubicBezierInterpolatorLs
import com.example.qi.wan.game.qiwan_base.uitl.visibleAlphaAnimation
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ViewHolderContentView

object SigneInAnim {
    /**
     * Duration in milliseconds shared by opening and closing.
     */
    private const val mDuration: Long = 500

    fun enterInAnim(mContentView: ViewHolderContentView?) {
        // INVISIBLE hides the preview during the rotation; it becomes GONE only when the enter
        // animation ends.
        mContentView?.mPreView?.setVisibility(View.INVISIBLE)
        onOpen(mContentView, 0L) {
            mContentView?.mPreView?.setVisibility(View.GONE)
        }
    }

    /**
     * The fade and the rotation both start with no delay, so they run at the same time.
     */
    fun exitAnim(mContentView: ViewHolderContentView?, onEnd: (() -> Unit)? = null) {
        // 使用淡出消失
        mContentView?.mPreView?.let { visibleAlphaAnimation(it, 0L) }
        // 向左上旋转消失
        onClose(mContentView, 0L, null, onEnd)
    }

    /**
     * [关闭]
     */
    private fun onClose(
        mView: View?,
        mDelay: Long = 0L,
        onStart: (() -> Unit)? = null,
        onEnd: (() -> Unit)? = null
    ) {
        // A null view returns at once, and the onEnd callback is never invoked.
        if (mView == null) {
            return
        }
        // A view that is not visible is shown first. If it has no measured size, measure(0, 0)
        // measures it with unspecified specs, so the animation has dimensions to use.
        if (mView.getVisibility() != View.VISIBLE) {
            mView.setVisibility(View.VISIBLE)
            if (mView.measuredHeight + mView.measuredWidth <= 0) {
                mView.measure(0, 0)
            }
        }

        YoYo.with(
            Techniques.RotateOutUpLeft
        ).duration(mDuration)
            .delay(mDelay)
            .interpolate(
                AccelerateDecelerateInterpolator()
            )
            .onStart {
                onStart?.invoke()
            }
            .onEnd {
                // The view ends GONE whatever its state before, and the caller's onEnd runs after
                // that.
                if (mView.getVisibility() != View.GONE) {
                    mView.setVisibility(View.GONE)
                }
                onEnd?.invoke()
            }
            .playOn(mView)

    }

    /**
     * [打开]
     * @param mView 添加动画的view
     * @param mDelay 延迟执行时间，单位毫秒
     */
    private fun onOpen(
        mView: View?,
        mDelay: Long = 0L,
        onMend: (() -> Unit)? = null
    ) {
        // A null view returns at once, and onMend never runs.
        if (mView == null) {
            return
        }
        if (mView.getVisibility() != View.VISIBLE) {
            mView.setVisibility(View.VISIBLE)
            if (mView.measuredHeight + mView.measuredWidth <= 0) {
                mView.measure(0, 0)
            }
        }


        // Opening uses a cubic ease-in-out curve and rotates in from down-left. Closing uses
        // AccelerateDecelerate and rotates out up-left.
        YoYo.with(
            Techniques.RotateInDownLeft
        ).duration(mDuration)
            .delay(mDelay)
            .interpolate(
                CubicBezierInterpolatorLs.Type.EASE_IN_OUT_CUBIC.create()
            )
            .onEnd {
                // Runs only after the rotate-in finishes; enterInAnim uses it to remove the
                // preview.
                onMend?.invoke()
            }
            .playOn(mView)
    }

}
