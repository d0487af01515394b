package com.example.qiwan.sdk.chanel.third_log_in

import android.content.Context
import com.example.qi.wan.game.qiwan_base.uitl.otherlogin.LoginData
import com.example.qiwan.signin.SignInStandIn

/** LINE login: the account comes back as LoginData of type "line"; a cancel gives nothing. */
class LineSdkManager private constructor() {
    init {
        SignInStandIn.start(TYPE)
    }

    fun auth(context: Context, callback: (LoginData) -> Unit) = SignInStandIn.signIn(TYPE) { id, name ->
        if (id != null) callback(LoginData(id, TYPE, name ?: ""))
    }

    fun logOut() = SignInStandIn.signOut(TYPE)

    companion object {
        private const val TYPE = "line"
        private val mInstance by lazy { LineSdkManager() }
        fun getInstance() = mInstance
    }
}
