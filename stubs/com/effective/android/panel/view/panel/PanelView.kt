// Stand-in for PanelSwitchHelper (com.effective.android.panel.view.panel.PanelView): one panel (for example an emoji
// board) placed inside a PanelSwitchLayout; app:panel_trigger names the view whose click opens it. Hidden until opened.
package com.effective.android.panel.view.panel

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.example.qiwan.sdk.R

class PanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val triggerViewId: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.PanelView)
        triggerViewId = a.getResourceId(R.styleable.PanelView_panel_trigger, NO_ID)
        a.recycle()
        visibility = GONE
    }

    /** Height used while no keyboard height is known: the layout height, else 250dp. */
    internal fun defaultHeight(): Int =
        layoutParams?.height?.takeIf { it > 0 } ?: (250 * resources.displayMetrics.density).toInt()
}
