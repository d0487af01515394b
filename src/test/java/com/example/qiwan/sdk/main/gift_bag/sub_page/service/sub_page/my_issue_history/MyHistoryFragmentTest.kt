/*
 * Tests the work-order history of the service tab. It lists orders ten at a time with their state
 * and unread count. A row refreshes after the chat is ended and resumed, and a new order with a
 * picture is created and listed. openHistory opens the history from the service home and returns a
 * lookup of laid-out rows. closeMenus runs after each test to destroy the menus, so the chat's
 * polling does not reach into the next test.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.ui.grid
import com.example.qiwan.sdk.album.ui.pick
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.ServiceV2Fragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.closeMenus
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.openService
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.media
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.rows
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.OnLineFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.top
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.wait
import com.example.qiwan.server.serviceChat
import com.example.qiwan.server.serviceOrder
import com.example.qiwan.server.serviceOrders
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyHistoryFragmentTest {
    @get:Rule
    val sdk = SdkHarness()

    /**
     * Destroys every menu opened by openService, stopping any chat polling this test started.
     */
    @After
    fun close() = closeMenus()

    private fun openHistory(menu: GiftBagV2Activity, n: Int): (Int) -> View {
        sdk.rows(sdk.top<ServiceV2Fragment>(menu), 5)(0).performClick()
        val lv = sdk.top<MyHistoryFragment>(menu).requireView().findViewById<ListView>(R.id.mListView)
        // Waits for exactly n items; an empty history waits for 0.
        sdk.wait { lv.adapter?.count?.takeIf { it == n } }
        // getChildAt counts visible children, so i equals the list position only while the list is
        // at its top.
        return { i -> sdk.wait { lv.getChildAt(i) } }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun historyListsOrdersAndRefreshesAfterTheChatStateChanged() {
        sdk.logIn()
        // Twelve orders, more than the ten the list loads at first.
        repeat(12) { sdk.server.serviceOrder("7", "Order ${it + 1}") }
        // The newest order, which row 0 shows, gets one unread service message.
        val o = sdk.server.serviceOrders("7").last()
        sdk.server.serviceChat(o, "", "0", "Hello")
        val menu = sdk.openService()
        val row = openHistory(menu, 10)
        // The description is shown without spaces ("Order 12" becomes "Order12"), with state
        // "Waiting" and 1 unread.
        assertEquals(listOf("Order12", "Waiting", "1"), listOf(R.id.descriptionTv, R.id.stateName, R.id.unReading).map { row(0).text(it) })
        // Orders without service messages hide the unread count.
        assertEquals(View.GONE, row(1).findViewById<View>(R.id.unReading).visibility)
        (row(0).parent as ListView).performItemClick(row(0), 0, 0)
        val chat = sdk.top<OnLineFragment>(menu).requireView()
        // Ending the service sets the order's state to "2" on the server and shows main_chat_over.
        sdk.wait { chat.findViewById<View>(R.id.sw_end_up_service).takeIf { it.isShown } }.performClick()
        val goOn = sdk.wait { chat.findViewById<View>(R.id.sw_service_go_on).takeIf { it.isShown } }
        assertEquals(listOf("2", View.VISIBLE), listOf(o["state"].asString, chat.findViewById<View>(R.id.main_chat_over).visibility))
        // Going on returns the state to "1" and brings the end button back.
        goOn.performClick()
        sdk.wait { chat.findViewById<View>(R.id.sw_end_up_service).takeIf { it.isShown } }
        assertEquals("1", o["state"].asString)
        // Back on the history, row 0 reloads as "Handling" with no unread count, since the chat
        // was opened.
        chat.findViewById<View>(R.id.mNavBack).performClick()
        sdk.wait { row(0).takeIf { it.text(R.id.stateName) == "Handling" } }
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.unReading).visibility)
    }

    @Test
    fun newWorkOrderWithAPictureIsCreatedAndListed() {
        sdk.logIn()
        // One picture on the device, with the album allowed to read it.
        sdk.media("shot.png")
        val menu = sdk.openService()
        val row = openHistory(menu, 0)
        sdk.top<MyHistoryFragment>(menu).requireView().findViewById<View>(R.id.history_hand_over).performClick()
        val send = sdk.top<MyIssueSendFragment>(menu).requireView()
        send.findViewById<EditText>(R.id.mDesEd).setText("Items missing")
        val slots = send.findViewById<RecyclerView>(R.id.mImageLs)
        // The first image slot opens the album.
        sdk.wait { slots.findViewHolderForAdapterPosition(0) }.itemView.findViewById<View>(R.id.my_send_issue_pic).performClick()
        sdk.grid(menu)
        pick(menu, 0)
        send.findViewById<View>(R.id.mSubmit).performClick()
        // The new order heads the list, with its description shown without spaces.
        assertEquals("Itemsmissing", row(0).text(R.id.descriptionTv))
        val chats = sdk.server.serviceOrders("7").single().getAsJsonArray("chats").map { it.asJsonObject }
        // The order holds the text as contenttype "0", followed by the picture as "1" with the
        // uploaded path.
        assertEquals(listOf("0" to "Items missing", "1" to "uploads/1-shot.png"), chats.map { it["contenttype"].asString to it["content"].asString })
    }
}
