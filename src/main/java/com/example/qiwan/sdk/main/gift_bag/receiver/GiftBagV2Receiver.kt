package com.example.qiwan.sdk.main.gift_bag.receiver

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.example.qiwan.sdk.main.login.UserLoginActivity

/** Registered by the open float menu: on a token expiry it closes the menu and opens the login. */
class GiftBagV2Receiver(private val mActivity: Activity) : BroadcastReceiver() {

    companion object {
        const val ACTION = "user_out_of_token"
        const val RESULT = "GiftBagV2Result"

        fun getIntentFilter() = IntentFilter(ACTION)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != ACTION || !intent.getBooleanExtra(RESULT, false) || mActivity.isFinishing) return
        UserLoginActivity.outTokenEntry(mActivity)
        mActivity.finish()
    }
}
