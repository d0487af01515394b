/*
 * Checks the update dialog shown after login. gameWithUpdate writes the offered version and force
 * flag into the harness server's update entry before logIn, then starts GameActivity, and dialogs
 * collects the ConfirmPopupView children of its decor view. When a newer version is offered there
 * is one dialog, and its Update now button opens the download link. A forced offer has no Later
 * button and stays open after the back key, and the SDK's own version gives no dialog.
 */
package com.example.qiwan.sdk.main.update

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.example.qiwan.game.GameActivity
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.lxj.xpopup.impl.ConfirmPopupView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateDelegateTest {
    @get:Rule
    val sdk = SdkHarness()

    /** Logs in while the server offers [version] (the SDK's own is 203), then the game starts and resumes. */
    private fun gameWithUpdate(version: Int, force: Int = 0) = run {
        sdk.server.state.getAsJsonObject("update").apply {
            addProperty("version", version)
            addProperty("force", force)
        }
        sdk.logIn()
        // setup() takes the activity through create, start and resume, and the controller is
        // returned so a test can pause and resume it again.
        Robolectric.buildActivity(GameActivity::class.java).setup()
    }

    /**
     * children lists only the direct children of the decor view, so a popup attached further down
     * is not counted.
     */
    private fun dialogs(game: GameActivity) =
        (game.window.decorView as ViewGroup).children.filterIsInstance<ConfirmPopupView>().toList()

    @Test
    fun newerVersionOffersTheDownloadOnce() {
        val controller = gameWithUpdate(204)
        // A second resume must not add a second dialog, because single() below fails on zero
        // dialogs and on two.
        controller.pause().resume()
        val dialog = dialogs(controller.get()).single()
        val texts = sdk.texts(dialog)
        assertTrue(texts.toString(), texts.contains("Later"))
        assertTrue(texts.toString(), texts.any { "85 MB" in it })
        ArrayList<View>().also { dialog.findViewsWithText(it, "Update now", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        val view = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.com/game.apk", view.dataString)
    }

    @Test
    fun forcedUpdateCannotBeDismissed() {
        val game = gameWithUpdate(204, force = 1).get()
        val dialog = dialogs(game).single()
        assertTrue(sdk.texts(dialog).none { it == "Later" })
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(listOf(dialog), dialogs(game))
    }

    @Test
    fun sameVersionShowsNoDialog() {
        assertEquals(emptyList<ConfirmPopupView>(), dialogs(gameWithUpdate(203).get()))
    }
}
