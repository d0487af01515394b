package com.example.qiwan.sdk.main.login.receiver

/** Told by LogInFinishReceiver when a login has finished. */
interface LogInFinishListenerReceiver {
    fun onLogInFinish()
}
