/*
 * A full-width banner header for the contact list that stays hidden until onShowImg gets a
 * non-blank image URL.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.example.qi.wan.game.qiwan_base.uitl.netUrl

/** Banner image above the contact rows; hidden while there is none. */
class ServiceFragmentHeader(context: Context) : FrameLayout(context) {
    private val mBanner = ImageView(context).apply { adjustViewBounds = true }

    init {
        addView(mBanner, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        visibility = View.GONE
    }

    fun onShowImg(banner: String?) {
        // A null or blank URL hides the whole header. adjustViewBounds lets the image's height
        // follow its aspect ratio at full width.
        visibility = if (banner.isNullOrBlank()) View.GONE else View.VISIBLE
        mBanner.netUrl(banner)
    }
}
