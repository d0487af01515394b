/*
 * Checks the store-exchange tab of the menu. This covers the paged table of transfer orders and
 * the recharge form, which picks goods or a custom amount, attaches a receipt image and posts the
 * order. Each test opens the menu straight on page 3 as logged-in account 7. Results are read from
 * the local server's transfers state and from the table's rows, which are read by reflection. The
 * recharge flow runs in order: open ChargeFragment from main_apply_order, close the /payMain
 * notice, choose goods, attach a receipt through AlbumPanel, then submit from the footer. Between
 * clicks, settle runs the main looper 500 ms ahead so delayed work and pops finish.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.bin.david.form.core.SmartTable
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.bean.AlbumFile
import com.example.qiwan.sdk.album.ui.AlbumPanel
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean.StoreExChangeTab
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.Random
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChargeFragmentTest {
    @get:Rule
    val sdk = SdkHarness()

    /**
     * Advances the main looper by 500 ms of simulated time, running the posted and delayed tasks
     * that fall in it.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** The menu on its store-exchange tab, as the float ball opens it. */
    private fun menu() = Robolectric.buildActivity(GiftBagV2Activity::class.java,
        Intent(sdk.app, GiftBagV2Activity::class.java).putExtra("pageId", 3)).setup().get()

    /**
     * Flattens all fragments, including those in each fragment's child manager, depth first.
     */
    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /**
     * The last visible fragment of type F, or null if none is visible yet.
     */
    private inline fun <reified F : Fragment> GiftBagV2Activity.page(): F? =
        all(supportFragmentManager).filterIsInstance<F>().lastOrNull { it.isVisible }

    @Suppress("UNCHECKED_CAST")
    private fun rows(a: GiftBagV2Activity): List<StoreExChangeTab> {
        // The table is the first child of mTable; its rows field is read by reflection.
        val table = a.findViewById<ViewGroup>(R.id.mTable).getChildAt(0) as SmartTable<StoreExChangeTab>
        return SmartTable::class.java.getDeclaredField("rows").apply { isAccessible = true }.get(table) as List<StoreExChangeTab>
    }

    /**
     * The last direct child of the window's decor view of type P, or null.
     */
    private inline fun <reified P : View> popup(a: GiftBagV2Activity): P? =
        (a.window.decorView as ViewGroup).let { d -> (0 until d.childCount).map { d.getChildAt(it) }.filterIsInstance<P>().lastOrNull() }

    private fun text(a: GiftBagV2Activity, id: Int) = a.window.decorView.findViewById<TextView>(id).text.toString()

    @Test
    fun storeExchangeListsTheOrdersPaged() {
        sdk.logIn()
        sdk.server.state.getAsJsonObject("transfers").add("7", JsonArray().apply {
            for (i in 1..12) add(JsonObject().apply {
                addProperty("order_no", "T$i"); addProperty("type_name", "GCash"); addProperty("money", "$i PHP")
                // Statuses cycle 1, 2, 0 from T1, so T1 has status 1 and T2 has status 2.
                addProperty("status", i % 3)
            })
        })
        val a = menu()
        sdk.await { rows(a).takeIf { it.isNotEmpty() } }
        // The first page holds ten orders, newest first: T12 down to T3.
        assertEquals((12 downTo 3).map { "T$it" }, rows(a).map { it.order })
        assertEquals("New recharge", text(a, R.id.main_apply_order))
        a.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        // Loading more fetches the rest, T2 and T1, for twelve rows in all.
        sdk.await { rows(a).takeIf { it.size == 12 } }
        // T2 with status 2 reads Rejected and T1 with status 1 reads Completed.
        assertEquals(listOf("Rejected", "Completed"), rows(a).takeLast(2).map { it.status })
    }

    @Test
    fun rechargeWithReceiptIsRecordedAndShownInTheTable() {
        sdk.logIn()
        val a = menu()
        sdk.await { a.window.decorView.findViewById<TextView>(R.id.base_state_text)?.takeIf { it.isShown } }
        // With no orders, the table shows the no-message state.
        assertEquals(a.getString(R.string.sw_no_msg), text(a, R.id.base_state_text))
        a.findViewById<View>(R.id.main_apply_order).performClick()
        val charge = sdk.await { a.page<ChargeFragment>() }
        // The notice of /payMain pops up once; the first good of the first account is picked.
        val notice = sdk.await { popup<ChargeFragmentDesPop>(a) }
        assertEquals("Before you recharge", notice.findViewById<TextView>(R.id.mTitle).text.toString())
        notice.findViewById<View>(R.id.read_over).performClick()
        settle()
        val list = charge.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        // The first good starts at a count of one; add_num raises it to two.
        row(0).findViewById<View>(R.id.add_num).performClick()
        settle()
        // Clicking the second row adds that good with a count of one.
        row(1).performClick()
        settle()
        assertEquals("2", row(0).findViewById<TextView>(R.id.num_text).text.toString())
        receipt(a, charge)
        footerSubmit(a)
        val order = sdk.await { sdk.server.state.getAsJsonObject("transfers").getAsJsonArray("7")?.firstOrNull()?.asJsonObject }
        sdk.await { ShadowToast.getLatestToast()?.let { sdk.toastTexts() }?.takeIf { it == listOf(a.getString(R.string.send_success)) } }
        // The goods are sent as id:count pairs, here good 11 twice and good 12 once.
        assertEquals("11:2,12:1", order["pay_id"].asString)
        assertEquals("350 PHP", order["money"].asString)
        // The stored receipt name ends in .jpg although a PNG was picked.
        assertTrue(order["pic"].asString.endsWith(".jpg"))
        // Back on the table, the new order is under review.
        val row = sdk.await { rows(a).firstOrNull() }
        // The new order is first in the table, showing its type, amount and Under review status.
        assertEquals(listOf("GCash", "350 PHP", "Under review"), listOf(row.type, row.money, row.status))
    }

    @Test
    fun noGoodIsRefusedAndACustomAmountIsConvertedAndSentAlone() {
        sdk.logIn()
        val a = menu()
        sdk.await { a.window.decorView.findViewById<TextView>(R.id.base_state_text)?.takeIf { it.isShown } }
        a.findViewById<View>(R.id.main_apply_order).performClick()
        val charge = sdk.await { a.page<ChargeFragment>() }
        sdk.await { popup<ChargeFragmentDesPop>(a) }.findViewById<View>(R.id.read_over).performClick()
        settle()
        val list = charge.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        // Clicking the pre-picked first row leaves no good chosen, so the submit is refused with
        // the game_leve text.
        row(0).performClick()
        footerSubmit(a)
        assertEquals(listOf(a.getString(R.string.game_leve)), sdk.toastTexts())
        // The custom amount: typed in the number pop, valued by /payRate.
        row(2).performClick()
        settle()
        val pop = popup<NumberInputPop>(a)!!
        pop.findViewById<EditText>(R.id.mInput).setText("1000")
        pop.findViewById<View>(R.id.mConfirm).performClick()
        // The rate from /payRate values 1000 PHP at 17.50 USD, which is 0.0175 USD per PHP.
        assertEquals("1000 PHP ≈ 17.50 USD", sdk.await { row(2).findViewById<TextView>(R.id.mValueTv).text.toString().takeIf { it.isNotEmpty() } })
        receipt(a, charge)
        footerSubmit(a)
        val order = sdk.await { sdk.server.state.getAsJsonObject("transfers").getAsJsonArray("7")?.firstOrNull()?.asJsonObject }
        sdk.await { ShadowToast.getLatestToast()?.let { sdk.toastTexts() }?.takeIf { it == listOf(a.getString(R.string.send_success)) } }
        // The custom amount is sent alone, under id 13 with the typed amount.
        assertEquals(listOf("13", "1000 PHP"), listOf(order["pay_id"].asString, order["money"].asString))
    }

    /** Picks a receipt in the album, as the album hands the files it picked to the slot. */
    private fun receipt(a: GiftBagV2Activity, charge: ChargeFragment) {
        // The picture slot is looked up from the fragment's root view.
        charge.requireView().rootView.findViewById<View>(R.id.my_send_issue_pic).performClick()
        settle()
        val panel = sdk.await { a.page<AlbumPanel>() }
        val img = File(sdk.app.cacheDir, "receipt.png")
        val rnd = Random(1)
        // A 400 by 400 PNG of random pixels is written; seed 1 gives the same file on each run.
        ImageIO.write(BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB).apply {
            for (x in 0 until 400) for (y in 0 until 400) setRGB(x, y, rnd.nextInt())
        }, "png", img)
        // The panel's success callback is handed the file directly.
        panel.functionBean.successCallback.onSuccess(listOf(AlbumFile(img.path, "Camera", "image/png", 0, img.length(), 0, AlbumFile.TYPE_IMAGE)))
        // pop closes the panel once it has handed over the file.
        panel.pop()
        settle()
    }

    private fun footerSubmit(a: GiftBagV2Activity) {
        // mHandOver is the footer's submit button.
        a.window.decorView.findViewById<View>(R.id.mHandOver).performClick()
        settle()
    }
}
