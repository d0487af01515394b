/*
 * Checks the game-facing login delegate. When nobody is logged in, GameActivity's start opens
 * UserLoginActivity; once sdk.logIn() has logged someone in, it only toasts user_log_out_not_yet.
 * The last test follows one login through the delegate's query methods, onExitLogin and userClear,
 * and counts calls to a registered UserLoginExit.
 */
package com.example.qiwan.sdk.main.login.delegate

import android.app.Activity
import com.example.qiwan.game.GameActivity
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.login.UserLoginExit
import com.example.qiwan.sdk.main.util.JPlayUtil
import com.example.qiwan.sdk.main.login.UserLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserLoginDelegateTest {
    @get:Rule
    val sdk = SdkHarness()

    @Test
    fun gameLoginOpensTheLoginScreen() {
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        assertEquals(UserLoginActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
    }

    @Test
    fun gameLoginWhileLoggedInSaysSo() {
        sdk.logIn()
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // While a user is logged in, nothing is started and the only toast is the not-logged-out
        // hint.
        assertNull(shadowOf(game).nextStartedActivity)
        assertEquals(listOf(game.getString(R.string.user_log_out_not_yet)), sdk.toastTexts())
    }

    @Test
    fun exitAndUserClearWithTheGameQueries() {
        val e = SevenGioChiSDK.userEvent()
        var exits = 0
        e.setUserLoginExit(object : UserLoginExit {
            override fun onLoginExit() {
                exits++
            }
        })
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        sdk.logIn()
        assertFalse(e.isLogOut())
        // The harness's login is for user id 7, which must appear in the user info string.
        assertTrue(e.loginUserInfoStr().contains("\"userid\":\"7\""))
        assertEquals(JPlayUtil.getUUID(game), e.getUuid())
        e.onExitLogin(game)
        assertTrue(e.isLogOut())
        // onExitLogin empties the user info string but does not call onLoginExit; pairing the two
        // values checks both in one assert.
        assertEquals("" to 0, e.loginUserInfoStr() to exits)
        sdk.logIn()
        e.userClear(game)
        // userClear logs out and does call onLoginExit, exactly once after the second login.
        assertEquals(true to 1, e.isLogOut() to exits)
    }
}
