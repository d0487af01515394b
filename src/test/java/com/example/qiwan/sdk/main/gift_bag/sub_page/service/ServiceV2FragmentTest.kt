package com.example.qiwan.sdk.main.gift_bag.sub_page.service

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.qiwan.game.GameActivity
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.ui.place
import com.example.qiwan.sdk.album.utils.AlbumUtils
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import com.example.qiwan.server.serviceChat
import com.example.qiwan.server.serviceOrder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the main looper, its clock moving on, until [r] gives an answer. */
internal fun <R> SdkHarness.wait(r: () -> R?): R = await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); r() }

/** Forgets the taps the pages' debouncing remembers (kept across tests), as if a while had passed. */
internal fun undebounce() = (DebouncingUtils::class.java.getDeclaredField("KEY_MILLIS_MAP").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

private val menus = ArrayList<ActivityController<*>>()

/** Starts the game and opens the menu's service tab as the payment screen's service button does. */
internal fun SdkHarness.openService(): GiftBagV2Activity {
    undebounce()
    val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
    SevenGioChiSDK.userEvent().entryServerCenter(game)
    return Robolectric.buildActivity(GiftBagV2Activity::class.java, shadowOf(game).nextStartedActivity).also { menus.add(it) }.setup().get()
}

/** Closes the menus opened, ending their pages' work (the chat's polling) before the next test. */
internal fun closeMenus() = menus.onEach { it.pause().stop().destroy() }.clear()

/** The page shown on top in [a]. */
internal inline fun <reified T : Fragment> SdkHarness.top(a: FragmentActivity): T =
    wait { a.supportFragmentManager.fragments.lastOrNull { it.isVisible } as? T }

internal fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())
internal inline fun <reified T : View> View.find(): List<T> = all().filterIsInstance<T>()

/** Once the list of [f] holds [n] items or more: item i's row, laid out. */
internal fun SdkHarness.rows(f: Fragment, n: Int): (Int) -> View {
    val rv = wait { f.view?.findViewById<RecyclerView>(R.id.mRecyclerView) }
    val a = rv.adapter as BaseQuickAdapter<*, *>
    wait { a.data.size.takeIf { it >= n } }
    return { i ->
        rv.scrollToPosition(i + a.headerLayoutCount)
        wait { rv.findViewHolderForAdapterPosition(i + a.headerLayoutCount)?.itemView }
    }
}

/** Places [name] on the device, the album allowed to read it; returns its path. */
internal fun SdkHarness.media(name: String, mime: String = "image/png", size: Long? = null) =
    place(name, "Camera", 1, mime, size).also { shadowOf(app).grantPermissions(*AlbumUtils.permissions()) }

@RunWith(RobolectricTestRunner::class)
class ServiceV2FragmentTest {
    @get:Rule
    val sdk = SdkHarness()

    @Test
    fun serviceHomeShowsOptionsCopiesAndOpensApps() {
        sdk.logIn()
        sdk.server.serviceChat(sdk.server.serviceOrder("7", "Lost items"), "", "0", "We are on it")
        val line = "jp.naver.line.android"
        val cn = ComponentName(line, "$line.Main")
        shadowOf(sdk.app.packageManager).apply {
            addActivityIfNotPresent(cn)
            addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val menu = sdk.openService()
        val page = sdk.top<ServiceV2Fragment>(menu)
        val row = sdk.rows(page, 5)
        assertEquals(View.VISIBLE, page.requireView().find<ServiceFragmentHeader>().single().visibility)
        fun dot(i: Int) = row(i).findViewById<View>(R.id.mReadIcon).visibility
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(dot(0), dot(1)))
        // The tapped row loses its unread dot.
        row(0).performClick()
        sdk.top<MyHistoryFragment>(menu).pop()
        sdk.top<ServiceV2Fragment>(menu)
        assertEquals(View.GONE, dot(0))
        row(3).performClick()
        assertEquals("help@example.com", ClipboardUtils.getText().toString())
        assertEquals(listOf(sdk.app.getString(R.string.sw_copy)), sdk.toastTexts())
        fun confirm(i: Int) {
            row(i).performClick()
            sdk.wait { menu.window.decorView.find<ServiceCopyPop>().singleOrNull() }.findViewById<View>(R.id.mConfirm).performClick()
        }
        confirm(2)
        assertEquals(line, sdk.wait { shadowOf(sdk.app).nextStartedActivity }.component!!.packageName)
        assertEquals("@game-line", ClipboardUtils.getText().toString())
        confirm(4)
        sdk.wait { sdk.toastTexts().takeIf { it == listOf(sdk.app.getString(R.string.no_wei_chat_app)) } }
    }
}
