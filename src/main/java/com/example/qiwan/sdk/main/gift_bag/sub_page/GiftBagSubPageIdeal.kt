/*
 * Implemented by every tab page; the menu activity matches pages by pageId, builds tabs from icon
 * and title, and tracks which page is open through onPageOpenedStatus and isPageOpened.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** A tab page of the float menu. */
interface GiftBagSubPageIdeal {
    fun pageId(): Int

    @DrawableRes
    fun icon(): Int

    @StringRes
    fun title(): Int

    fun onRootView(): View

    fun onPageOpenedStatus(mOpenedStatus: Boolean)

    fun isPageOpened(): Boolean

    fun onPageSupportVisible() {}

    fun onPageSupportInvisible() {}
}
