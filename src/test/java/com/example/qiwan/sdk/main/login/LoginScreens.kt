package com.example.qiwan.sdk.main.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.login.delegate.UserLoginCallback
import com.google.gson.JsonObject
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Drives the login screens as a player: the game asks for a login, views are found among those shown. */
class LoginScreens(private val sdk: SdkHarness) {
    /** What the game's UserLoginCallback received. */
    val got = ArrayList<String>()
    lateinit var game: Activity

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** The game calls onLogin; returns the login screen it starts. [agreed]: the first-launch agreement is past. */
    fun open(agreed: Boolean = true): UserLoginActivity {
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        sdk.await { SevenGioChiSDK.getConfigurator().getGameBackground() }
        if (agreed) SevenGioChiSDK.getConfigurator().firstLaunched(false)
        SevenGioChiSDK.userEvent().onLogin(game, object : UserLoginCallback {
            override fun onLoginSuccess(userInfoStr: String) {
                got.add(userInfoStr)
            }
        })
        return start(shadowOf(game).nextStartedActivity)
    }

    fun start(i: Intent): UserLoginActivity = Robolectric.buildActivity(UserLoginActivity::class.java, i).setup().get()

    private fun View.all(id: Int): List<View> = listOfNotNull(takeIf { it.id == id }) +
            ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(id) } } ?: emptyList())

    fun Activity.v(id: Int): View {
        idle()
        return window.decorView.all(id).firstOrNull { it.isShown } ?: error("no ${resources.getResourceEntryName(id)} shown")
    }

    fun Activity.tap(id: Int) {
        v(id).performClick()
        idle()
    }

    fun Activity.type(id: Int, text: String) = (v(id) as TextView).setText(text)

    fun toast(): String = ShadowToast.getLatestToast()?.view?.let { sdk.toastTexts().joinToString() } ?: ShadowToast.getTextOfLatestToast()

    /** Runs [action] and returns the toast it leads to (after a server answer if any). */
    fun toastOf(action: () -> Unit): String {
        val n = ShadowToast.shownToastCount()
        action()
        sdk.await { if (ShadowToast.shownToastCount() > n) true else null }
        return toast()
    }

    /** Adds an account to the server. */
    fun account(user: String, pass: String, mobile: String? = null): JsonObject = JsonObject().apply {
        addProperty("userid", (900 + sdk.server.accounts.size).toString())
        addProperty("user", user)
        addProperty("token", "tk-$user")
        addProperty("password", pass)
        mobile?.let { addProperty("mobile", it) }
        sdk.server.accounts[this["userid"].asString] = this
    }
}
