/*
 * Checks the menu's gift page against the local server: listing, the banner, claiming a code and
 * copying it, and the empty view when the server has no gifts. Each test opens the menu as
 * logged-in account 7 and clicks the first tab. It then waits through await until texts or views
 * appear, since the replies are handled on the main looper. Analytics go through
 * ShadowFirebaseAnalytics, whose shared list is cleared before the claim.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.bag

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.common_util.ShadowFirebaseAnalytics
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFirebaseAnalytics::class])
class GiftBagV2FragmentTest {
    @get:Rule
    val sdk = SdkHarness()

    /**
     * Opens the menu and clicks the first tab, the gift page.
     */
    private fun gifts(): GiftBagV2Activity = sdk.openMenu().also { it.findViewById<ViewGroup>(R.id.mTabBar).getChildAt(0).performClick() }

    /**
     * Waits until the given text is among the visible texts of the window.
     */
    private fun shows(a: GiftBagV2Activity, text: String) = sdk.await { true.takeIf { text in sdk.texts(a.window.decorView) } }

    @Test
    fun giftsWithBannerAndAClaimedCode() {
        ShadowFirebaseAnalytics.events.clear()
        val menu = gifts()
        shows(menu, "Weekly pack")
        // The gift page is the fragment tagged page1.
        val page = menu.supportFragmentManager.findFragmentByTag("page1")!!.requireView()
        sdk.await { page.findViewById<View>(R.id.mBanner).takeIf { it.visibility == View.VISIBLE } }
        val rv = page.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The get button of the item at adapter position 1 claims gift 1.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.sw_gb_item_get).performClick()
        // The server keeps claimed codes under giftCodes, then account 7, then gift id 1.
        val code = sdk.await { sdk.server.state.getAsJsonObject("giftCodes").getAsJsonObject("7")?.get("1")?.asString }
        shows(menu, menu.getString(R.string.str_copy_conversion_code_1, code))
        // The claim logs one analytics event, carrying the package id 1.
        assertEquals(listOf("platform_package_1{platform_package=1}"), ShadowFirebaseAnalytics.events)
        assertTrue("100 gold and 5 healing potions." in sdk.texts(menu.window.decorView))
        // The claim pop is a direct child of the window's decor view; single fails unless exactly
        // one is there.
        val pop = (menu.window.decorView as ViewGroup).let { d -> (0 until d.childCount).map { d.getChildAt(it) } }.single { it is ReqGiftBagPop }
        pop.findViewById<View>(R.id.sw_gb_item_get).performClick()
        // The pop's button puts the code on the clipboard and shows a copy toast.
        assertEquals(code, (menu.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals(listOf(menu.getString(R.string.sw_copy)), sdk.toastTexts())
    }

    @Test
    fun noGiftsShowsTheEmptyViewAndNoBanner() {
        // Empty gift and banner lists replace the server's defaults before the menu opens.
        sdk.server.state.add("gifts", JsonArray())
        sdk.server.state.add("banners", JsonArray())
        val menu = gifts()
        shows(menu, sdk.app.getString(R.string.str_not_gift_bag))
        val banner = menu.supportFragmentManager.findFragmentByTag("page1")!!.requireView().findViewById<View>(R.id.mBanner)
        sdk.await { true.takeIf { banner.visibility == View.GONE } }
    }
}
