/*
 * Checks that a role login report sent while nobody is logged in makes the game open the SDK's
 * login screen.
 */
package com.example.qiwan.sdk.main.game_role

import com.example.qiwan.game.GameActivity
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.login.UserLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameRoleDelegateTest {
    @get:Rule
    val sdk = SdkHarness()

    @Test
    fun loggedOutReportOpensTheLoginScreen() {
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // Takes away any activity the game started during setup, so the next read sees only what
        // the report starts.
        shadowOf(game).nextStartedActivity
        SevenGioChiSDK.onGameRole().role().setGid("r1").logIn().submitting(game)
        assertEquals(UserLoginActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
    }
}
