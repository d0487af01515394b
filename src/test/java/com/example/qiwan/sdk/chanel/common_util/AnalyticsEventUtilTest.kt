/*
 * Checks that role reports from the game reach Firebase Analytics as the expected events and reach
 * the API server as the stored role. The shadow class replaces FirebaseAnalytics.logEvent under
 * Robolectric and appends each event as text to a shared list. The test clears that list first and
 * then polls it through the harness's await. Role creation and level uploads go through the SDK's
 * role builder, and each step waits on either the event count or the server's record before the
 * next step runs.
 */
package com.example.qiwan.sdk.chanel.common_util

import android.os.Bundle
import com.example.qiwan.game.GameActivity
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Records what reaches Firebase Analytics (its own logEvent would hand the event to the measurement service). */
@Implements(FirebaseAnalytics::class)
class ShadowFirebaseAnalytics {
    @Implementation
    fun logEvent(name: String, params: Bundle?) {
        // Each event becomes its name followed by its parameters sorted by key, as in
        // create_role{success=true}; a null bundle appends the text null instead.
        events.add(name + params?.keySet()?.sorted()?.joinToString(",", "{", "}") { "$it=${params.get(it)}" })
    }

    companion object {
        /**
         * The list lives in the companion, so every test in the process shares it and must clear
         * it before use.
         */
        val events = ArrayList<String>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFirebaseAnalytics::class])
class AnalyticsEventUtilTest {
    @get:Rule
    val sdk = SdkHarness()

    @Test
    fun roleReportsLogTheirEvents() {
        ShadowFirebaseAnalytics.events.clear()
        sdk.logIn()
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        fun role() = SevenGioChiSDK.onGameRole().role().setName("Hero").setServer("s1").setGid("r1")
        role().setLevel("1").createRole().submitting(game)
        // Creating the role at level 1 produces exactly one event, create_role.
        sdk.await { ShadowFirebaseAnalytics.events.takeIf { it.size == 1 } }
        fun recorded() = sdk.server.accounts["7"]!!.getAsJsonObject("roles")["r1"].asJsonObject
        role().setLevel("129").upLoad().submitting(game)
        // The level 129 upload is awaited on the server's record rather than on events, since the
        // final assertion shows it adds no event.
        sdk.await { recorded().takeIf { it["level"].asString == "129" } }
        role().setLevel("130").upLoad().submitting(game)
        sdk.await { ShadowFirebaseAnalytics.events.takeIf { it.size == 2 } }
        // Only level 130 gives a role_level event here, named after the level and carrying the
        // level as its parameter.
        assertEquals(listOf("create_role{success=true}", "role_level_130{level=130}"), ShadowFirebaseAnalytics.events)
        // The server's role r1 under account 7 keeps the last name, server and level sent, with
        // state 3.
        assertEquals("Hero s1 130 3", listOf("name", "server", "level", "state").joinToString(" ") { recorded()[it].asString })
    }
}
