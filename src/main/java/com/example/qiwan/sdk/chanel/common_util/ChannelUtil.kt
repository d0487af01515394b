package com.example.qiwan.sdk.chanel.common_util

import android.content.Context
import com.example.qi.wan.game.qiwan_base.uitl.AppInfo

/** The app's distribution channel (sent as "inv"): the manifest meta-data "channel", or null when it has none. */
object ChannelUtil {
    @JvmStatic
    fun getChannel(context: Context): String? = AppInfo.meta(context, "channel").ifEmpty { null }
}
