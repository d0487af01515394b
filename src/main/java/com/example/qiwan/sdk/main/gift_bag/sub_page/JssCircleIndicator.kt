/*
 * Extends the banner library's CircleIndicator with setters that take resource ids, resolving
 * colours through ContextCompat and sizes to whole pixels. Each setter returns this through apply,
 * so calls chain in any order.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator

/** Banner dots set up from resources, each setter returning the indicator for chaining. */
class JssCircleIndicator(context: Context) : CircleIndicator(context) {

    fun onNormalColor(@ColorRes id: Int) = apply { config.setNormalColor(ContextCompat.getColor(context, id)) }

    fun onSelectedColor(@ColorRes id: Int) = apply { config.setSelectedColor(ContextCompat.getColor(context, id)) }

    fun onNormalWidth(@DimenRes id: Int) = apply { config.setNormalWidth(px(id)) }

    fun onSelectedWidth(@DimenRes id: Int) = apply { config.setSelectedWidth(px(id)) }

    fun onIndicatorSpace(@DimenRes id: Int) = apply { config.setIndicatorSpace(px(id)) }

    fun onMargins(margins: IndicatorConfig.Margins) = apply { config.setMargins(margins) }

    /**
     * getDimensionPixelSize rounds to a whole pixel, and a non-zero size becomes at least 1 px.
     */
    private fun px(@DimenRes id: Int) = resources.getDimensionPixelSize(id)
}
