package com.example.qiwan.sdk.main.login

/** The game's listener for the player leaving the account. */
interface UserLoginExit {
    fun onLoginExit()
}
