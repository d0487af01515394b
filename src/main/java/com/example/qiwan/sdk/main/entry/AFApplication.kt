/*
 * Application base class that installs MultiDex while the base context attaches, then starts the
 * SDK setup when the application is created.
 */
package com.example.qiwan.sdk.main.entry

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

open class AFApplication : Application() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Must run before any class from a secondary dex is loaded.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        onSDKInit()
    }

    private fun onSDKInit() {
        SevenGioChiSDK.init()
    }
}
