package com.example.qiwan.sdk.chanel.third_log_in

import android.app.Activity
import com.example.qi.wan.game.qiwan_base.uitl.otherlogin.LoginData
import com.example.qiwan.signin.SignInStandIn

/** Twitter login, started by twitterInit at SDK init: the account comes back as LoginData of type "twitter". */
class JPlayTwitterManager private constructor() {

    fun twitterInit() = SignInStandIn.start(TYPE)

    /** Only a signed-in account reaches the callback; a cancel gives nothing. */
    fun logIn(activity: Activity, callback: AuthTwitterCallback) = SignInStandIn.signIn(TYPE) { id, name ->
        if (id != null) callback.success(LoginData(id, TYPE, name ?: ""))
    }

    fun logOut() = SignInStandIn.signOut(TYPE)

    interface AuthTwitterCallback {
        fun success(mLoginData: LoginData)
    }

    companion object {
        private const val TYPE = "twitter"
        private val mInstance by lazy { JPlayTwitterManager() }
        fun getInstance() = mInstance
    }
}
