/*
 * Walks the start-up as one Robolectric test and saves each screen as a numbered PNG. next follows
 * each started activity by hand, since Robolectric only records start intents. shot draws decor
 * views onto an 800 by 450 bitmap, matching the landscape mdpi qualifier. The test passes through
 * the game, login, terms when shown, guest sign-in, the game with its float ball, and the menu
 * that a tap on the ball opens.
 */
package com.example.qiwan.game

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.floatview.SevenGioChiIconFloatView
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: the API server replacement runs, Android (Robolectric) boots GameApplication and launches the game
 * stand-in, the player logs in as a guest and opens the menu from the float ball; each screen is saved as a PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
class StartExample {
    @get:Rule
    val sdk = SdkHarness()
    /**
     * Taken from the screens system property, else target/screens relative to the working
     * directory.
     */
    private val dir = File(System.getProperty("screens", "target/screens"))
    /**
     * The file name prefix, so the screens sort in the order they were taken.
     */
    private var n = 0

    /**
     * Runs main-looper work due within one simulated second, letting posted tasks and short delays
     * finish.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Saves [a]'s screen, drawn over [under]'s as a see-through window is. */
    private fun shot(a: Activity, name: String, under: Activity? = null) {
        settle()
        val w = 800
        val h = 450
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // When under is given, it is drawn first and a is drawn over it on the same bitmap.
        for (root in listOfNotNull(under, a).map { it.window.decorView }) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, w, h)
            root.draw(Canvas(bmp))
        }
        // For example, the third shot, named login, is saved as 03-login.png.
        val f = File(dir, "%02d-%s.png".format(++n, name))
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${a.javaClass.simpleName} -> $f")
    }

    /** Launches the activity [from] started, as Android would, pausing [from]. */
    @Suppress("UNCHECKED_CAST")
    private fun next(from: ActivityController<*>): ActivityController<Activity> {
        // An activity may be started through the application or through the activity itself, so
        // both are checked.
        val intent = shadowOf(sdk.app).nextStartedActivity ?: shadowOf(from.get()).nextStartedActivity
            ?: error("${from.get().javaClass.simpleName} started nothing")
        from.pause()
        // Loaded by the intent's class name, so any activity type can be built; setup runs it
        // through create, start and resume.
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup()
    }

    private fun tap(a: Activity, id: Int) {
        settle()
        val v = a.window.decorView.findViewById<View>(id) ?: error("no view ${a.resources.getResourceEntryName(id)} on ${a.javaClass.simpleName}")
        v.performClick()
        settle()
    }

    @Test
    fun start() {
        dir.mkdirs()
        val game = Robolectric.buildActivity(GameActivity::class.java).setup()
        // Waits until both configuration values have come back from the server before the first
        // screen is drawn.
        sdk.await { SevenGioChiSDK.getConfigurator().getGameApiUrl() }
        sdk.await { SevenGioChiSDK.getConfigurator().getGameBackground() }
        shot(game.get(), "game")
        val login = next(game)
        shot(login.get(), "login", game.get())
        // The player: other login, agree to the terms on first launch, quick (guest) sign-in.
        tap(login.get(), R.id.tv_other_login_frame)
        // The agree button is not always present; when it is, the terms screen is saved and
        // accepted before going on.
        login.get().window.decorView.findViewById<View>(R.id.btn_agree)?.let {
            shot(login.get(), "terms", game.get())
            tap(login.get(), R.id.btn_agree)
        }
        shot(login.get(), "quick-login", game.get())
        login.get().window.decorView.findViewById<CheckBox>(R.id.main_sw_mobile_reg_rb)?.isChecked = true
        tap(login.get(), R.id.sw_quickly_signIn)
        sdk.await { SevenGioChiSDK.userEvent().loginUserInfo() }
        settle()
        println("sdk: logged-in user handed to the game: ${SevenGioChiSDK.userEvent().loginUserInfoStr()}")
        // The login is taken through its whole lifecycle before the game resumes, as when it
        // finishes on top of the game.
        login.pause().stop().destroy()
        game.resume()
        shot(game.get(), "game-float")
        val content = game.get().findViewById<android.view.ViewGroup>(android.R.id.content)
        // The ball is looked up among the content view's direct children only.
        val ball = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<SevenGioChiIconFloatView>()
            .firstOrNull() ?: error("no float ball on the game")
        // The player taps the ball.
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same time and point, (20, 20) in the ball's own coordinates,
        // make a tap.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            ball.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 20f, 20f, 0))
        }
        val menu = next(game)
        shot(menu.get(), "menu")
    }
}
