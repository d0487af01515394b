package com.example.qiwan.sdk.main.login.delegate

/** What the game hands to onLogin: called once with the logged-in user's JSON. */
interface UserLoginCallback {
    fun onLoginSuccess(userInfoStr: String)
}
