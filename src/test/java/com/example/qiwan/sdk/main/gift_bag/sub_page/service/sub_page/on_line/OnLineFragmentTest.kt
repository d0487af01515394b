/*
 * Tests the service chat of a work order. It covers sending text, emoji, images and videos, and
 * taking down the upload overlay when an upload fails. It also covers loading older messages on
 * pull and newer ones by polling, read receipts, the message cache kept per user and order, and
 * previews of image, video and answer messages. orderOf seeds the server with one order for user
 * 7, whose first chat entry is its description. openChat reaches the chat through the service home
 * and the history list, reusing the menu on later calls. msgs reads the chat adapter's data.
 * contents reads the server's record under the server's lock, since the chat polls it. closeMenus
 * stops that polling after each test.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.ui.grid
import com.example.qiwan.sdk.album.ui.pick
import com.example.qiwan.sdk.main.db.LitePalHelper
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.ServiceV2Fragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.all
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.closeMenus
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.find
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.openService
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.media
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.rows
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMoreMsgBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgImgBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.UserVideoBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.pop.ServiceMoreMsgPop
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagVideoPlayer
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.top
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.undebounce
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.wait
import com.example.qiwan.server.serviceChat
import com.example.qiwan.server.serviceOrder
import com.example.qiwan.server.serviceRead
import com.google.gson.JsonObject
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnLineFragmentTest {
    @get:Rule
    val sdk = SdkHarness()

    @After
    fun close() = closeMenus()
    /**
     * Opened by the first openChat of a test. isInitialized decides whether a later call reuses
     * it.
     */
    private lateinit var menu: GiftBagV2Activity
    /**
     * The server's own JSON for the order. Reads and changes go through synchronized(sdk.server)
     * while the chat may be polling.
     */
    private lateinit var order: JsonObject

    /** Logs in with one work order (its first message the description) plus the service's messages [more]. */
    private fun orderOf(vararg more: Pair<String, String>) {
        sdk.logIn()
        order = sdk.server.serviceOrder("7", "Lost items")
        // Only type "2" entries get a video URL, the content plus ".mp4": "pics/cover.png" gets
        // "pics/cover.png.mp4".
        more.forEach { (type, content) -> sdk.server.serviceChat(order, "", type, content, "$content.mp4".takeIf { type == "2" }) }
    }

    /** Opens the order's chat from the service tab through the work-order history. */
    private fun openChat(): OnLineFragment {
        // On a second call the menu is already back on the history, so only the row tap below
        // repeats.
        if (!::menu.isInitialized) {
            menu = sdk.openService()
            sdk.rows(sdk.top<ServiceV2Fragment>(menu), 5)(0).performClick()
        }
        val lv = sdk.top<MyHistoryFragment>(menu).requireView().findViewById<ListView>(R.id.mListView)
        // Row 0 is the test's single order.
        lv.performItemClick(sdk.wait { lv.getChildAt(0) }, 0, 0)
        return sdk.top(menu)
    }

    /**
     * The messages live in the child fragment mMsgList. Its RecyclerView adapter holds
     * OnLineMsgBean items.
     */
    private fun OnLineFragment.msgs(): List<OnLineMsgBean> =
        sdk.wait { mMsgList.view?.findViewById<RecyclerView>(R.id.mRecyclerView) }.let { (it.adapter as BaseQuickAdapter<*, *>).data.map { m -> m as OnLineMsgBean } }

    /**
     * Returns the list only when it has exactly n items, so more than n also keeps waiting.
     */
    private fun OnLineFragment.waitMsgs(n: Int) = sdk.wait { msgs().takeIf { it.size == n } }
    /**
     * Entries in server order as "contenttype:content", e.g. "0:Lost items" for the description.
     */
    private fun contents() = synchronized(sdk.server) { order.getAsJsonArray("chats").map { it.asJsonObject["contenttype"].asString + ":" + it.asJsonObject["content"].asString } }

    @Test
    fun chatSendsTextEmojiImageAndVideo() {
        orderOf("0" to "Hi, how can we help?")
        val chat = openChat()
        // Two messages: the description and the service's greeting.
        chat.waitMsgs(2)
        val v = chat.requireView()
        val input = v.findViewById<EditText>(R.id.mInputEd)
        input.setText("Hello")
        v.findViewById<View>(R.id.sendMsg).performClick()
        chat.waitMsgs(3)
        v.findViewById<View>(R.id.emj_icon).performClick()
        // Set once the emoji icon was tapped.
        val emoji = chat.emojiView!!
        // Matched by simple class name, since that view type is not referenced here.
        sdk.wait { emoji.all().firstOrNull { it.javaClass.simpleName == "EmojiImageView" } }.performClick()
        sdk.wait { emoji.all().firstOrNull { it.javaClass.simpleName == "EmojiImageView" } }.performClick()
        val two = input.text.toString()
        // The backspace key drops one whole emoji.
        val back = emoji.findViewById<ViewGroup>(com.vanniktech.emoji.R.id.emojiViewTab).let { it.getChildAt(it.childCount - 1) }
        val t = SystemClock.uptimeMillis()
        back.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        back.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1f, 1f, 0))
        val one = input.text.toString()
        // If each emoji has k code points, two emojis have 2k and one has k, so the count halves
        // and the rest is a prefix.
        assertTrue(two.startsWith(one) && one.isNotEmpty() && one.codePointCount(0, one.length) * 2 == two.codePointCount(0, two.length))
        v.findViewById<View>(R.id.sendMsg).performClick()
        chat.waitMsgs(4)
        val shot = sdk.media("shot.png")
        val clip = sdk.media("clip.mp4", "video/mp4")
        // 100L shl 20 is 104,857,600 bytes, exactly 100 MiB, and the video picker must leave it
        // out.
        sdk.media("big.mp4", "video/mp4", 100L shl 20)
        sdk.media("clip.3gp", "video/3gpp")
        v.findViewById<View>(R.id.sw_up_load_img_v1).performClick()
        // The image picker lists only the png among the four files.
        assertEquals(listOf(shot), sdk.grid(menu))
        pick(menu, 0)
        assertTrue(chat.waitMsgs(5).last() is UserMsgImgBean)
        v.findViewById<View>(R.id.sw_up_load_video_v1).performClick()
        // Over 100 MiB and not mp4 are filtered out, and hidden (filterVisibility(false)).
        assertEquals(listOf(clip), sdk.grid(menu))
        pick(menu, 0)
        assertTrue(chat.waitMsgs(6).last() is UserVideoBean)
        // Uploads are stored with a running number, e.g. "1-shot.png" then "2-clip.mp4".
        assertEquals(listOf("0:Lost items", "0:Hi, how can we help?", "0:Hello", "0:$one", "1:uploads/1-shot.png", "2:uploads/2-clip.mp4"), contents())
        // The upload overlay is gone once both uploads finished.
        assertEquals(View.GONE, v.findViewById<View>(R.id.mUploadLay).visibility)
    }

    @Test
    fun failedUploadTakesTheOverlayDown() {
        orderOf()
        val chat = openChat()
        chat.waitMsgs(1)
        // The album still lists the file, but the upload cannot read it.
        File(sdk.media("gone.mp4", "video/mp4")).delete()
        chat.requireView().findViewById<View>(R.id.sw_up_load_video_v1).performClick()
        sdk.grid(menu)
        pick(menu, 0)
        sdk.wait { chat.requireView().findViewById<View>(R.id.mUploadLay).takeIf { it.visibility == View.GONE } }
        // Only the description reached the server.
        assertEquals(1, contents().size)
    }

    @Test
    fun olderOnPullNewerByPollingInOrderOnceWithReadReceipts() {
        // 24 replies plus the description make 25 entries, with chat ids 2 to 26.
        orderOf(*Array(24) { "0" to "Reply $it" })
        val chat = openChat()
        fun ids() = chat.msgs().map { it.mChatModel!!.chatId.toInt() }
        chat.waitMsgs(20)
        // The first load shows the newest 20: 26 - 20 + 1 = 7, so ids 7 to 26.
        assertEquals((7..26).toList(), ids())
        // Pulling loads the five older ones, ids 2 to 6.
        chat.mMsgList.onRefresh()
        chat.waitMsgs(25)
        assertEquals((2..26).toList(), ids())
        // Sent while a poll is due: the reply and the poll both carry the message, shown once.
        chat.requireView().findViewById<EditText>(R.id.mInputEd).setText("Thanks")
        chat.requireView().findViewById<View>(R.id.sendMsg).performClick()
        // Real time passes so a poll falls due while the reply to the send is coming back, as the
        // comment above describes.
        Thread.sleep(1500)
        // 26 means the sent message was added only once.
        chat.waitMsgs(26)
        // The server is changed under its lock because the chat's polling reads it.
        synchronized(sdk.server) { sdk.server.serviceChat(order, "", "0", "Anything else?") }
        sdk.wait { chat.msgs().takeIf { it.last().mChatModel!!.content == "Anything else?" } }
        // 27 is "Thanks" and 28 is the polled "Anything else?".
        assertEquals((2..28).toList(), ids())
        // Only two messages carry a read status, and both start as Unread.
        assertEquals(listOf("Unread", "Unread"), chat.msgs().mapNotNull { it.mChatModel!!.isReadContent })
        synchronized(sdk.server) { sdk.server.serviceRead(order) }
        // Waits for 27 items; row 25 is then scrolled into view and laid out.
        val row = sdk.rows(chat.mMsgList, 27)
        // The read receipt reaches the row through polling, turning its status into "Read".
        sdk.wait { row(25).findViewById<TextView>(R.id.mReadingStatus).text.takeIf { it == "Read" } }
        assertEquals(listOf("Read", "Read"), chat.msgs().mapNotNull { it.mChatModel!!.isReadContent })
    }

    @Test
    fun chatIsCachedPerUserAndOrderAndShownFromTheCacheOnReturn() {
        orderOf("0" to "Hello")
        openChat().apply { waitMsgs(2) }.requireView().findViewById<View>(R.id.mNavBack).performClick()
        val id = order["work_id"].asString
        // findOnLineMsg answers through a callback. r stays null until it runs, and wait retries
        // on null.
        fun cached(key: String): List<String>? {
            var r: List<String>? = null
            LitePalHelper.withLitePalHelper().findOnLineMsg(key) { ls -> r = ls?.map { it.mChatModel!!.content } }
            return r
        }
        // The key is "OnLineMsgListFragment-<user>-<work_id>". The closed chat saved both messages
        // under user 7.
        sdk.wait { cached("OnLineMsgListFragment-7-$id") }.let { assertEquals(listOf("Lost items", "Hello"), it) }
        assertNull(cached("OnLineMsgListFragment-8-$id"))
        // A work id with an extra digit finds nothing, so the lookup uses the exact key.
        assertNull(cached("OnLineMsgListFragment-7-${id}0"))
        var history = 0
        val pre = sdk.server.routes["/serviceWorkOrderChatListPre"]!!
        // Counts requests for older history when the chat is reopened.
        sdk.server.routes["/serviceWorkOrderChatListPre"] = { history++; pre(it) }
        // Without this, the debounced history row would ignore the second tap.
        undebounce()
        assertEquals(listOf("Lost items", "Hello"), openChat().waitMsgs(2).map { it.mChatModel!!.content })
        // No history request was made, so the messages came from the cache.
        assertEquals(0, history)
    }

    @Test
    fun previewsShowImageVideoAndAnswer() {
        orderOf("1" to "pics/a.png", "2" to "pics/cover.png")
        // A type "4" entry with a title and questionId becomes the ServiceMoreMsgBean checked
        // below.
        synchronized(sdk.server) { sdk.server.serviceChat(order, "", "4", "").apply { addProperty("title", "More"); addProperty("questionId", "2") } }
        val chat = openChat()
        // Four items: the description, the image, the video and the answer entry.
        val row = sdk.rows(chat.mMsgList, 4)
        val decor = menu.window.decorView
        row(1).findViewById<View>(R.id.mImg).performClick()
        assertEquals("pics/a.png", sdk.wait { decor.find<ImgPreviewPop>().singleOrNull() }.imgUrl)
        row(2).findViewById<View>(R.id.mVideo).performClick()
        val player = sdk.wait { decor.find<VideoViewPop>().singleOrNull() }.let { sdk.wait { it.find<GiftBagVideoPlayer>().singleOrNull() } }
        // The player gets the video URL that orderOf derived, not the cover.
        assertEquals("pics/cover.png.mp4", player.jzDataSource.currentUrl)
        assertTrue(chat.msgs()[3] is ServiceMoreMsgBean)
        row(3).findViewById<View>(R.id.mPopTv).performClick()
        val more = sdk.wait { decor.find<ServiceMoreMsgPop>().singleOrNull() }
        sdk.wait { more.find<TextView>().firstOrNull { it.text == "I forgot my password" } }
    }
}
