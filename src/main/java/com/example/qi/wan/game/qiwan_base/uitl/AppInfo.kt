/*
 * Reads string settings from the application's manifest meta-data. It turns any stored value into
 * text and gives an empty string when the key or the whole meta-data bundle is absent. Each call
 * asks PackageManager again, and nothing is cached.
 */
package com.example.qi.wan.game.qiwan_base.uitl

import android.content.Context
import android.content.pm.PackageManager

/**
 * The app's settings, read from the meta-data of the manifest's application.
 */
object AppInfo {
    @JvmStatic fun meta(ctx: Context, key: String): String = ctx.packageManager
        .getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA).metaData?.get(key)?.toString() ?: ""

    @JvmStatic fun gameId(ctx: Context) = meta(ctx, "game_id")
    @JvmStatic fun gameKey(ctx: Context) = meta(ctx, "game_key")
    @JvmStatic fun baseUrlCrypt(ctx: Context) = meta(ctx, "game_base_url")
    @JvmStatic fun gameChanel(ctx: Context) = meta(ctx, "game_chanel")
    @JvmStatic fun gameVersion(ctx: Context) = meta(ctx, "game_version")
    @JvmStatic fun boxPackageName(ctx: Context) = meta(ctx, "box_package_name")
    /**
     * Gives the installed versionName, or an empty string when there is none.
     */
    @JvmStatic fun getAppVersionName(ctx: Context): String =
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
}
