/*
 * Checks the floating ball the SDK adds over the game while a user is logged in. The first test
 * logs in with vip 30, finds the ball among the content view's direct children and taps it to open
 * the menu. It then checks that the ball leaves on pause and shows the vip icon once the menu's
 * gift tab has read /package. It also checks that the ball is gone after logout, even across a
 * pause and resume. The second test drives SevenGioChiIconFloatView on its own and checks which
 * drawable resource each call leaves on the icon.
 */
package com.example.qiwan.sdk.main.floating

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.example.qiwan.game.GameActivity
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.floatview.SevenGioChiIconFloatView
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SevenGioChiXFTest {
    @get:Rule
    val sdk = SdkHarness()

    /**
     * Gives null when no float view, or more than one, is a direct child of the content view.
     */
    private fun ball(a: Activity) = a.findViewById<ViewGroup>(android.R.id.content).let { c ->
        (0 until c.childCount).map { c.getChildAt(it) }.filterIsInstance<SevenGioChiIconFloatView>().singleOrNull()
    }

    /**
     * The resource id the icon drawable was created from, which tells which icon art is set.
     */
    private fun icon(v: SevenGioChiIconFloatView) = shadowOf(v.findViewById<ImageView>(R.id.sw_f_iv).drawable).createdFromResId

    @Test
    fun ballShowsWhileLoggedInOpensTheMenuAndFollowsThePackageState() {
        sdk.logIn()
        sdk.server.accounts["7"]!!.addProperty("vip", 30)
        val game = Robolectric.buildActivity(GameActivity::class.java).setup()
        val ball = ball(game.get())!!
        // The vip on the account does not show yet: the plain gift icon stays until /package has
        // been read.
        assertEquals(R.drawable.btn_float_s_left_hg_gift_v, icon(ball))
        val t = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Down and up at the same time and spot make one tap.
            ball.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5f, 5f, 0))
        }
        val intent = shadowOf(game.get()).nextStartedActivity
        assertEquals(GiftBagV2Activity::class.java.name, intent.component!!.className)
        game.pause()
        // Pausing the game removes the ball.
        assertNull(ball(game.get()))
        // The menu's gift tab reads /package: the account's vip shows on the ball when the game is back.
        val menu = Robolectric.buildActivity(GiftBagV2Activity::class.java, intent).setup()
        // The first tab is the gift tab, whose load reads /package.
        menu.get().findViewById<ViewGroup>(R.id.mTabBar).getChildAt(0).performClick()
        sdk.await { "Starter pack".takeIf { it in sdk.texts(menu.get().window.decorView) } }
        // The menu is torn down before the game resumes.
        menu.pause().stop().destroy()
        game.resume()
        assertEquals(R.drawable.btn_float_s_left_hg_gift_vip_v, icon(ball(game.get())!!))
        // A direct float click, with an empty second argument, also opens the menu.
        SevenGioChiSDK.floatClick(game.get(), "")
        assertEquals(GiftBagV2Activity::class.java.name, shadowOf(game.get()).nextStartedActivity.component!!.className)
        SevenGioChiSDK.userEvent().onExitLogin(game.get())
        assertNull(ball(game.get()))
        game.pause().resume()
        // Once logged out, a resume does not bring the ball back.
        assertNull(ball(game.get()))
    }

    @Test
    fun iconFollowsSideAndGiftState() {
        val v = SevenGioChiIconFloatView(sdk.app)
        // onInvalidate(true, false) gives the left gift icon.
        v.onInvalidate(true, false)
        assertEquals(R.drawable.btn_float_s_left_hg_gift_v, icon(v))
        v.setIcon(0, 2, false, false)
        // setIcon(0, 2, ...) switches to the left vip gift icon.
        assertEquals(R.drawable.btn_float_s_left_hg_gift_vip_v, icon(v))
        v.onInvalidate(false, true)
        assertEquals(R.drawable.btn_float_s_right_hg_gift_vip_v, icon(v))
        // onInvalidate(false, true) moves the icon to the right-side art and shows sw_back.
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.sw_back).visibility)
        v.setIcon(0, 0, false, false)
        // setIcon(0, 0, ...) gives the right-side normal vip icon.
        assertEquals(R.drawable.btn_float_s_right_nor_vip_v, icon(v))
    }
}
