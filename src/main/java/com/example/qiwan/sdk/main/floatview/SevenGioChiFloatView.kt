/*
 * Base FrameLayout for the floating views, with empty click and redraw hooks that the icon view
 * overrides.
 */
package com.example.qiwan.sdk.main.floatview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class SevenGioChiFloatView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // 点击
    open fun clickFloat() {

    }

    // 配置
    open fun onInvalidate(isOnLeft: Boolean, isActionDown: Boolean) {

    }
}
