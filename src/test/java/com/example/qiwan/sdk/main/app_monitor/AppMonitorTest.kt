/*
 * Checks what the SDK's app monitor does when the game activity is created and resumed. It should
 * fetch the API prefix, fetch game config and menu dots while logged in, fetch nothing while
 * logged out, and clear the user when /api fails. Tests observe the results through the
 * configurator, UserInfo and a GameApi callback registered with CallbackManager. They wait on
 * these with the harness's await while the main looper runs the HTTP replies.
 */
package com.example.qiwan.sdk.main.app_monitor

import com.example.qi.wan.game.qiwan_base.bean.ApiEntity
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.uitl.GameConfigHolder
import com.example.qi.wan.game.qiwan_base.uitl.callback.CallbackManager
import com.example.qiwan.game.GameActivity
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.server.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppMonitorTest {
    @get:Rule
    val sdk = SdkHarness()
    private val config get() = SevenGioChiSDK.getConfigurator()

    /**
     * Registers a GameApi callback and returns a reader of its last value; the reader gives null
     * until the callback fires, which await treats as no answer yet.
     */
    private fun gameApiTold(): () -> Boolean? {
        var told: Boolean? = null
        CallbackManager.getInstance().addCallback("GameApi") { told = it }
        return { told }
    }

    @Test
    fun createdActivityFetchesTheApiPrefix() {
        val told = gameApiTold()
        Robolectric.buildActivity(GameActivity::class.java).setup()
        assertEquals(true, sdk.await(told))
        // The fetched prefix is the server's base URL plus v1.
        assertEquals(sdk.server.baseUrl + "v1", config.getGameApiUrl()!!.url)
    }

    @Test
    fun resumedWhileLoggedInFetchesConfigAndMenuDots() {
        // The prefix is set beforehand, so the resume path starts from a known API URL.
        config.withGameApiUrl(ApiEntity(sdk.server.baseUrl + "v1"))
        sdk.logIn()
        Robolectric.buildActivity(GameActivity::class.java).setup()
        val bean = sdk.await { config.getGameBackground() }
        assertEquals("Local test server", bean.companyInformation)
        assertEquals(true, bean.isTourist_2)
        assertEquals(1, bean.googlePayNews)
        // GameConfigHolder holds the very same bean object.
        assertSame(bean, GameConfigHolder.instance.config)
        sdk.await { config.getGameReadSatu() }
    }

    @Test
    fun resumedWhileLoggedOutFetchesNothing() {
        config.withGameApiUrl(ApiEntity(sdk.server.baseUrl + "v1"))
        Robolectric.buildActivity(GameActivity::class.java).setup()
        // await with Unit returns after one looper pass, so ten passes 30 ms apart give any
        // request time to land before the nulls are checked.
        repeat(10) { sdk.await { Unit } ; Thread.sleep(30) }
        assertNull(config.getGameBackground())
        assertNull(config.getGameReadSatu())
    }

    @Test
    fun apiErrorClearsTheUser() {
        // Every /api request now fails with a 503 error.
        sdk.server.routes["/api"] = { throw ApiServer.ApiError(503, "maintenance") }
        sdk.logIn()
        val told = gameApiTold()
        Robolectric.buildActivity(GameActivity::class.java).setup()
        assertEquals(false, sdk.await(told))
        assertTrue(UserInfo.isLoginOut())
        // The failure also leaves no API URL in the configurator.
        assertNull(config.getGameApiUrl())
    }
}
