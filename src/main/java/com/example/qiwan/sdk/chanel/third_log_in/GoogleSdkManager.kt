package com.example.qiwan.sdk.chanel.third_log_in

import android.content.Context
import com.example.qi.wan.game.qiwan_base.uitl.otherlogin.LoginData
import com.example.qiwan.signin.SignInStandIn

/** Google sign-in: the account comes back as LoginData of type "google"; a cancel gives nothing. */
class GoogleSdkManager private constructor() {
    init {
        SignInStandIn.start(TYPE)
    }

    fun auth(context: Context, callback: (LoginData) -> Unit) = SignInStandIn.signIn(TYPE) { id, name ->
        if (id != null) callback(LoginData(id, TYPE, name ?: ""))
    }

    fun logOut(context: Context) = SignInStandIn.signOut(TYPE)

    companion object {
        private const val TYPE = "google"
        private val mInstance by lazy { GoogleSdkManager() }
        fun getInstance() = mInstance
    }
}
