/*
 * Reads and writes booleans and strings in one private SharedPreferences file through a single
 * shared instance. Writes use apply, so they return before the data reaches disk.
 */
package com.example.qi.wan.game.qiwan_base.uitl

import android.content.Context
import android.content.SharedPreferences
import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals

/** The app's flags and profile strings, in SharedPreferences "JPlayPreference". */
class JPlayPreference private constructor() {
    /**
     * Fetched again on each call through the app-wide context from SevenWAppGlobals.
     */
    private fun sp(): SharedPreferences =
        SevenWAppGlobals.getContext().getSharedPreferences("JPlayPreference", Context.MODE_PRIVATE)

    fun getAppFlag(key: String, defValue: Boolean): Boolean = sp().getBoolean(key, defValue)

    fun setAppFlag(key: String, flag: Boolean) {
        sp().edit().putBoolean(key, flag).apply()
    }

    /**
     * Returns null when the key is absent.
     */
    fun getCustomAppProfile(key: String): String? = sp().getString(key, null)

    /** A null value removes the key. */
    fun addCustomAppProfile(key: String, value: String?) {
        sp().edit().putString(key, value).apply()
    }

    companion object {
        @JvmStatic
        val instance = JPlayPreference()
    }
}
