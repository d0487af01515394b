package com.example.qiwan.sdk.chanel.third_log_in

import android.content.Context
import com.example.qi.wan.game.qiwan_base.uitl.otherlogin.LoginData
import com.example.qiwan.signin.SignInStandIn

/** Facebook login: the account comes back as LoginData of type "facebook"; a cancel gives nothing. */
class FaceBookSdkManager private constructor() {
    init {
        SignInStandIn.start(TYPE)
    }

    fun resultRegister(context: Context, callback: (LoginData) -> Unit) = SignInStandIn.signIn(TYPE) { id, name ->
        if (id != null) callback(LoginData(id, TYPE, name ?: ""))
    }

    fun logout() = SignInStandIn.signOut(TYPE)

    companion object {
        private const val TYPE = "facebook"
        private val mInstance by lazy { FaceBookSdkManager() }
        fun getInstance() = mInstance
    }
}
