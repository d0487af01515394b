/*
 * A refresh header with a spinner and a label centred in one row; the height and the three labels
 * are constructor arguments, so the footer subclass reuses it with its own values. onPullingDown,
 * startAnim and reset only switch the label and the spinner's visibility.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.example.qiwan.sdk.R
import com.lcodecore.tkrefreshlayout.IHeaderView

/** Pull-down header: tells whether letting go refreshes, and spins while it does (also the base of the footer). */
open class SevenGioChiSinaRefreshView(
    context: Context,
    heightDp: Float = 56f,
    @StringRes private val pull: Int = R.string.sw_refresh_header_pulling,
    @StringRes private val release: Int = R.string.sw_refresh_header_release,
    @StringRes private val doing: Int = R.string.sw_refresh_header_refreshing
) : LinearLayout(context), IHeaderView {
    private val mProgress = ProgressBar(context)
    private val mText = TextView(context)

    init {
        gravity = Gravity.CENTER
        // The height is given in dp and converted to px, so headers look the same across screen
        // densities.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, SizeUtils.dp2px(heightDp))
        val size = SizeUtils.dp2px(20f)
        addView(mProgress, LayoutParams(size, size).apply { marginEnd = SizeUtils.dp2px(8f) })
        mText.setTextColor(ContextCompat.getColor(context, R.color.service_text_light))
        addView(mText)
        // Calling reset here makes a new view start in the same state it returns to after each
        // refresh.
        reset()
    }

    override fun getView(): View = this

    override fun onPullingDown(fraction: Float) {
        // A fraction of 1 means pulled the full height: 0.6 shows the pull text, and 1.0 or more
        // shows the release text.
        mText.setText(if (fraction >= 1f) release else pull)
    }

    override fun startAnim() {
        mProgress.visibility = View.VISIBLE
        mText.setText(doing)
    }

    override fun reset() {
        // GONE rather than INVISIBLE, so the label alone stays centred while idle.
        mProgress.visibility = View.GONE
        mText.setText(pull)
    }
}
