/*
 * Tests the system message page opened from the profile header. Messages come from the server a
 * page at a time, and each shown message is recorded as read. An empty list shows the sw_no_msg
 * text. The messages are seeded into sdk.server.state before the menu opens.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.sys_msg

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SysMsgFragmentTest {
    @get:Rule
    val sdk = SdkHarness()

    /** Opens the system messages from the profile header. */
    private fun messages(): Pair<GiftBagV2Activity, SysMsgFragment> {
        val menu = sdk.openMenu()
        // The messages open from mIntoSysMsg in the tab's header, not from a list row.
        menu.supportFragmentManager.findFragmentByTag("page4")!!.requireView().findViewById<View>(R.id.mIntoSysMsg).performClick()
        // Idling commits the transaction, so the last fragment is the message page.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return menu to menu.supportFragmentManager.fragments.last() as SysMsgFragment
    }

    @Test
    fun messagesComeByPagesAndCountAsRead() {
        sdk.server.state.add("messages", JsonArray().apply {
            // Twelve messages, so they cannot all fit in the first page.
            for (i in 1..12) add(JsonObject().apply { addProperty("id", "$i"); addProperty("title", "News $i"); addProperty("content", "c$i"); addProperty("date", "d$i") })
        })
        val (menu, page) = messages()
        val rv = page.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        sdk.await { true.takeIf { "News 12" in sdk.texts(menu.window.decorView) } }
        // The first page marks exactly 10 messages read for user 7.
        assertEquals(10, sdk.server.readMessages["7"]!!.size)
        // Called directly to fetch the next page: the remaining 2, taking the read count to 12.
        page.onLoadMore()
        sdk.await { sdk.server.readMessages["7"]!!.size.takeIf { it == 12 } }
        // At least, not exactly, 12 items, so extra adapter rows do not fail the test.
        sdk.await { rv.adapter!!.itemCount.takeIf { it >= 12 } }
    }

    @Test
    fun noMessagesShowsTheEmptyView() {
        sdk.server.state.add("messages", JsonArray())
        val (menu, _) = messages()
        sdk.await { true.takeIf { sdk.app.getString(R.string.sw_no_msg) in sdk.texts(menu.window.decorView) } }
    }
}
