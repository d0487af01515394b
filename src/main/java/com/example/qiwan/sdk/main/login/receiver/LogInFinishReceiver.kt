/*
 * Passes a finished login from a broadcast on to one listener. Register the receiver with
 * getIntentFilter and set the listener. onReceive calls the listener only when the "LogInFinish"
 * extra is true.
 */
package com.example.qiwan.sdk.main.login.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/** Local broadcast "LogInFinishReceiver" with extra "LogInFinish" = true: tells the listener a login finished. */
class LogInFinishReceiver : BroadcastReceiver() {
    /**
     * Only one listener is held at a time; setting a new one, or null, replaces it.
     */
    private var mListener: LogInFinishListenerReceiver? = null

    fun setListenerReceiver(listener: LogInFinishListenerReceiver?) {
        mListener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.getBooleanExtra("LogInFinish", false) == true) mListener?.onLogInFinish()
    }

    companion object {
        fun getIntentFilter() = IntentFilter("LogInFinishReceiver")
    }
}
