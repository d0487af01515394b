package com.example.qiwan.sdk.chanel.common_util

import android.content.Context
import android.content.pm.PackageManager

/** The app's distribution channel (sent as "inv"): the manifest meta-data "channel", or null when it has none. */
object ChannelUtil {
    @JvmStatic
    fun getChannel(context: Context): String? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("channel")?.toString()?.takeIf { it.isNotEmpty() }
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
