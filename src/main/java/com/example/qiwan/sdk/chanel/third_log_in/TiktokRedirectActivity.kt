package com.example.qiwan.sdk.chanel.third_log_in

import android.app.Activity
import android.os.Bundle
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qi.wan.game.qiwan_base.uitl.otherlogin.LoginData

/** Opened by TikTok through TiktokManager.redirectUri(): exchanges the granted code and hands the account to the login. */
class TiktokRedirectActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = TiktokManager.getInstance()
        val callBack = manager.callBack
        val code = intent.data?.getQueryParameter("code")
        manager.clear()
        manager.restCallBack()
        if (code != null && callBack != null) {
            manager.accessTokens(this, code, object : TiktokManager.TiktokAccessTokensCallBack {
                override fun onAccessToken(mAuthCode: TiktokAccessTokenResponse) {
                    callBack.onAccessToken(LoginData(mAuthCode.openId, "TikTok", ""))
                }

                override fun onAccessTokenFailed(mMsg: String) {
                    ToastView.toastInfo(applicationContext, mMsg)
                }
            })
        }
        finish()
    }
}
