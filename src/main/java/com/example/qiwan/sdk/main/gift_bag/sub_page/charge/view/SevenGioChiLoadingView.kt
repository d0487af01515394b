package com.example.qiwan.sdk.main.gift_bag.sub_page.charge.view

import android.content.Context
import com.example.qiwan.sdk.R
import com.lcodecore.tkrefreshlayout.IBottomView

/** Pull-up footer: tells whether letting go loads more, and spins while it does. */
class SevenGioChiLoadingView(context: Context) : SevenGioChiSinaRefreshView(
    context, 48f, R.string.sw_refresh_footer_pulling, R.string.sw_refresh_footer_release, R.string.sw_refresh_footer_loading
), IBottomView {
    override fun onPullingUp(fraction: Float) = onPullingDown(fraction)
}
