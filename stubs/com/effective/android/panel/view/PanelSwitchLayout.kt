// Stand-in for PanelSwitchHelper (com.effective.android.panel.view.PanelSwitchLayout): holds the content views and,
// along its bottom edge, the PanelViews. The open panel takes its height from the bottom: the content is either pushed
// up out of view (scroll outside; the scroll view then moves only by the measured distance) or shortened.
package com.effective.android.panel.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.effective.android.panel.view.panel.PanelView

class PanelSwitchLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    internal var panelHeight = 0
    internal var scrollOutside = false
    internal var scrollViewId = NO_ID
    internal var scrollDistance: (Int) -> Int = { it }

    internal fun open(panel: PanelView?, height: Int) {
        for (i in 0 until childCount) (getChildAt(i) as? PanelView)?.visibility = if (getChildAt(i) === panel) VISIBLE else GONE
        panelHeight = if (panel == null) 0 else height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        for (i in 0 until childCount) {
            val c = getChildAt(i)
            if (c.visibility == GONE) continue
            val h = if (c is PanelView) panelHeight else if (scrollOutside) measuredHeight else measuredHeight - panelHeight
            c.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val height = bottom - top
        for (i in 0 until childCount) {
            val c = getChildAt(i)
            if (c.visibility == GONE) continue
            if (c is PanelView) {
                c.layout(0, height - panelHeight, c.measuredWidth, height)
            } else {
                c.layout(0, 0, c.measuredWidth, c.measuredHeight)
                c.translationY = if (scrollOutside) -panelHeight.toFloat() else 0f
            }
        }
        val scrollView = if (scrollViewId != NO_ID) findViewById<View>(scrollViewId) else null
        scrollView?.translationY =
            if (scrollOutside && panelHeight > 0) (panelHeight - scrollDistance(panelHeight)).coerceIn(0, panelHeight).toFloat() else 0f
    }
}
