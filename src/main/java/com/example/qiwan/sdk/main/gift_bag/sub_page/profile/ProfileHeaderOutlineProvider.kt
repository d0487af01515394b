/*
 * Supplies a view outline with square top corners and bottom corners rounded by 10dp, built as a
 * rounded-rect path over the view's full size. The Path and RectF fields are reused and reset on
 * each getOutline call rather than allocated anew.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile

import android.graphics.Outline
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import android.view.ViewOutlineProvider
import com.blankj.utilcode.util.SizeUtils

class ProfileHeaderOutlineProvider : ViewOutlineProvider() {
    private val mPath = Path()
    private val mRect = RectF()
    override fun getOutline(view: View?, outline: Outline?) {
        val radius = SizeUtils.dp2px(10f) * 1.0f
        // A null view yields an empty rect at the origin.
        mRect.set(0f, 0f, view?.width?.times(1f) ?: 0f, view?.height?.times(1f) ?: 0f)
        mPath.reset()
        mPath.moveTo(mRect.left, mRect.top)
        //values是用于描述圆角的float数组，其大小必须为8 也是就是四个圆角的x,y轴半径
        //Direction是指path的绘制方向 其中Path.Direction.CW表示顺时针， Path.Direction.CCW表示逆时针
        //上方两个圆角为直角，下方两个圆角半径为radius
        mPath.addRoundRect(
            mRect,
            floatArrayOf(
                0f,
                0f, 0f, 0f,
                radius, radius, radius, radius
            ),
            Path.Direction.CCW
        )
        outline?.setConvexPath(mPath)
    }
}
