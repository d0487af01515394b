package com.example.qi.wan.game.qiwan_base.global

import android.annotation.SuppressLint
import android.app.Application

/**
 * The running Application, found through ActivityThread, so nobody has to hand it in.
 */
object SevenWAppGlobals {
    @SuppressLint("PrivateApi")
    @JvmStatic
    fun getContext(): Application = Class.forName("android.app.ActivityThread")
        .getMethod("currentApplication").invoke(null) as Application

    @get:JvmName("ctx")
    val context: Application
        get() = getContext()
}
