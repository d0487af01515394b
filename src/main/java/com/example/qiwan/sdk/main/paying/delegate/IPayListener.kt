package com.example.qiwan.sdk.main.paying.delegate

import com.example.qiwan.sdk.main.login.delegate.UserLoginCallback

/** The game's purchase result; it also waits for the login that a purchase may need first. */
interface IPayListener : UserLoginCallback {
    fun success()
    fun error()
}
