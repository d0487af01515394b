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
    fun createdThenLevelledRoleIsRecordedWithTheUser() {
        sdk.logIn()
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        val role = SevenGioChiSDK.onGameRole().role().setName("Ann").setServer("s1").setLevel("12").setGid("r1").setArea("eu")
        role.createRole().submitting(game)
        fun recorded(state: String) = sdk.await {
            sdk.server.accounts["7"]!!.getAsJsonObject("roles")?.getAsJsonObject("r1")?.takeIf { it["state"].asString == state }
        }
        assertEquals("Ann s1 12 eu", recorded("1").let { "${it["name"].asString} ${it["server"].asString} ${it["level"].asString} ${it["area"].asString}" })
        role.setLevel("13").upLoad().submitting(game)
        assertEquals("13", recorded("3")["level"].asString)
    }

    @Test
    fun loggedOutReportOpensTheLoginScreen() {
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        shadowOf(game).nextStartedActivity
        SevenGioChiSDK.onGameRole().role().setGid("r1").logIn().submitting(game)
        assertEquals(UserLoginActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
    }
}
