/*
 * Tab data for the flyco tab layout. The title is read from the string resource on each call, and
 * both icon getters return 0.
 */
package com.example.qi.wan.game.qiwan_base.bean

import androidx.annotation.StringRes
import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals
import com.flyco.tablayout.listener.CustomTabEntity

/** A text-only tab. */
class TabEntity(@StringRes private val titleRes: Int) : CustomTabEntity {
    override fun getTabTitle(): String = SevenWAppGlobals.getContext().getString(titleRes)

    override fun getTabSelectedIcon(): Int = 0

    override fun getTabUnselectedIcon(): Int = 0
}
