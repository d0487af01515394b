/*
 * Entry points that decide whether to run start-up work and how to run it. getGameApi requests the
 * API URL only after the configurator is ready and while no URL is stored. jPlayConfig starts the
 * config batch directly. refreshToken sends the REFRESH_TOKEN action to a service chosen by API
 * level.
 */
package com.example.qiwan.sdk.main.init

import android.content.Context
import android.content.Intent
import android.os.Build

import com.example.qiwan.sdk.main.entry.SevenGioChiSDK

class GameSdkServiceDelegate {

    companion object {


        /**
         * These action strings are matched by onHandleWork. GAME_API is also the CallbackManager
         * key used to report whether loading the API URL succeeded.
         */
        const val REFRESH_TOKEN = "Refresh_Token"

        const val GAME_API = "GameApi"

        const val J_PlAY_CONFIG = "com.sdk.app.global.action.J_PlAY_CONFIG"

        @JvmStatic
        fun getGameApi(context: Context) {
            if (!SevenGioChiSDK.getConfigurator().isReady()) {
                return
            }
            if (SevenGioChiSDK.getConfigurator().getGameApiUrl() != null) {
                return
            }
            gameApi(context)
        }

        @JvmStatic
        fun jPlayConfig(context: Context) {
            // The calls are made straight from the caller's thread and go through no service. The
            // fully qualified name selects the top-level jPlayConfig and not this method.
            com.example.qiwan.sdk.main.init.jPlayConfig()
            msgReadCount()
            historyClash()
        }

        @JvmStatic
        fun refreshToken(context: Context) {
            // On API 26 (O) and above the intent targets GameInitIntentServiceJob. Below that it
            // targets GameInitIntentService. Both carry the same REFRESH_TOKEN action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent = Intent(context, GameInitIntentServiceJob::class.java)
                intent.action = REFRESH_TOKEN
                GameInitIntentServiceJob.onStart(context, intent)
            } else {
                val intent = Intent(context, GameInitIntentService::class.java)
                intent.action = REFRESH_TOKEN
                GameInitIntentService.onStart(context, intent)
            }
        }

    }
}
