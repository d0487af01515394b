/*
 * Builds the header that holds the gift banner. It inflates a layout and attaches an indicator to
 * the Banner. It also connects the Banner to a GiftBagHeaderAdapter that starts with no items. The
 * adapter is exposed so the owning list can fill it once banner data arrives, and one method
 * switches the banner and its frame visibility together.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.bag

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.JssCircleIndicator
import com.example.qiwan.sdk.main.gift_bag.sub_page.bag.bean.GiftBannerBean
import com.youth.banner.Banner
import com.youth.banner.constant.IndicatorConfig

class GiftBagFragmentHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private var mFrame: LinearLayout
    private var mBanner: Banner<GiftBannerBean, GiftBagHeaderAdapter>
    private var mAdapter: GiftBagHeaderAdapter

    init {
        View.inflate(context, R.layout.main_gift_bag_fragment_header, this)
        mFrame = findViewById(R.id.mBag)
        mBanner = findViewById(R.id.mBanner)
        // Starts with an empty list, so the banner has no pages until getAdapter().addAll is
        // called.
        mAdapter = GiftBagHeaderAdapter(ArrayList(), context)
        // The bottom margin is read from SevenGioChiSDK.getContext() rather than this view's
        // context. getDimension returns pixels as a float, and toInt truncates the fraction.
        mBanner.indicator = JssCircleIndicator(context)
            .onNormalColor(R.color.gift_bag_banner_normal_color)
            .onSelectedColor(R.color.gift_bag_banner_selected_color)
            .onNormalWidth(R.dimen.gift_bag_banner_normal_width)
            .onSelectedWidth(R.dimen.gift_bag_banner_selected_width)
            .onIndicatorSpace(R.dimen.gift_bag_banner_indicator_space)
            .onMargins(IndicatorConfig.Margins(0, 0, 0, SevenGioChiSDK.getContext().resources.getDimension(R.dimen.gift_bag_banner_margins).toInt()))
        mBanner.setAdapter(mAdapter)
    }

    fun getAdapter(): GiftBagHeaderAdapter {
        return mAdapter
    }

    fun setBannerVisibility(mVisibility: Int) {
        // The frame and the banner always receive the same View visibility constant, so neither is
        // left shown while the other is hidden.
        mFrame.visibility = mVisibility
        mBanner.visibility = mVisibility
    }
}
