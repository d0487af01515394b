// Stands in for the game engine's activity (the game that embeds the SDK): like a game, it asks the SDK to log the player in.
package com.example.qiwan.game

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.login.delegate.UserLoginCallback

class GameActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "GAME"
            textSize = 48f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(0xFF37474F.toInt())
        })
        SevenGioChiSDK.userEvent().onLogin(this, object : UserLoginCallback {
            override fun onLoginSuccess(userInfoStr: String) {
                println("game: login success: $userInfoStr")
            }
        })
    }
}
