/*
 * Tests the FAQ page reached from the service tab, using the helpers from the service package
 * (openService, rows, top, wait, find, undebounce). One test pages the question list, searches it
 * and opens an answer. It then checks that visited questions are kept as chips in ACache under a
 * key per user, and that clearing them touches only that user's key. The other test opens an
 * answer and sends the not-helpful feedback. User 7 is the logged-in user; the user-8 entry is
 * seeded to show that picks stay apart.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.qi.wan.game.qiwan_base.acache.ACache
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.ServiceV2Fragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.find
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.openService
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.rows
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.top
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.undebounce
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.wait
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IssueFragmentTest {
    @get:Rule
    val sdk = SdkHarness()

    private fun openFaq(menu: GiftBagV2Activity): IssueFragment {
        // Waits for at least 5 rows on the service home. Row 1 opens the FAQ.
        sdk.rows(sdk.top<ServiceV2Fragment>(menu), 5)(1).performClick()
        // top infers IssueFragment from the return type and waits until that page is visible.
        return sdk.top(menu)
    }

    /**
     * The title is empty until the detail loads. ifEmpty turns that into null, so wait keeps
     * polling.
     */
    private fun title(v: View) = sdk.wait { v.findViewById<TextView>(R.id.mTitleTv).text.toString().ifEmpty { null } }

    @Test
    fun faqPagesSearchesAndKeepsPicksPerUser() {
        // Another user's picks, which must survive when user 7's picks are cleared.
        ACache.get().put("IssueFragmentListHeader-8", """[{"question_id":"1","title":"How do I recharge?"}]""")
        sdk.logIn()
        val menu = sdk.openService()
        var faq = openFaq(menu)
        // The first page holds 10 questions.
        sdk.rows(faq, 10)
        val rv = faq.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // Scrolling to the last item brings in the next page, so an 11th question appears.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        sdk.rows(faq, 11)
        rv.scrollToPosition(0)
        fun chips() = sdk.wait { faq.requireView().find<IssueFragmentListHeaderView>().singleOrNull() }
        // With no picks yet, the chip area is hidden.
        assertEquals(View.GONE, chips().findViewById<View>(R.id.mContent).visibility)
        faq.requireView().findViewById<EditText>(R.id.mSearchTv).setText("PASS")
        // Search results appear in a separate ListView. The wait holds until it shows exactly one
        // result.
        val results = sdk.wait { faq.requireView().find<ListView>().singleOrNull()?.takeIf { it.adapter.count == 1 } }
        results.performItemClick(null, 0, 0)
        val detail = sdk.top<IssueDetailFragment>(menu)
        assertEquals("I forgot my password", title(detail.requireView()))
        detail.requireView().findViewById<View>(R.id.mNavBack).performClick()
        sdk.top<IssueFragment>(menu)
        // Waits until the chip area is visible, then collects every text inside it.
        fun shown() = sdk.wait { chips().takeIf { it.findViewById<View>(R.id.mContent).visibility == View.VISIBLE } }
            .find<TextView>().map { it.text.toString() }
        assertTrue("I forgot my password" in shown())
        faq.requireView().findViewById<View>(R.id.mNavBack).performClick()
        // The service page's taps are debounced, so the FAQ row would not reopen at once without
        // this.
        undebounce()
        faq = openFaq(menu)
        assertEquals(listOf("I forgot my password"), shown().filter { it.startsWith("How") || it.startsWith("I ") })
        chips().findViewById<View>(R.id.mClear).performClick()
        assertEquals(View.GONE, chips().findViewById<View>(R.id.mContent).visibility)
        // Clearing leaves an empty string under user 7's key rather than removing it.
        assertEquals("", ACache.get().getAsString("IssueFragmentListHeader-7"))
        assertTrue(ACache.get().getAsString("IssueFragmentListHeader-8").contains("How do I recharge?"))
    }

    @Test
    fun faqDetailShowsAnswerAndTakesFeedback() {
        sdk.logIn()
        val menu = sdk.openService()
        // Row 0 of the first page is the recharge question.
        sdk.rows(openFaq(menu), 10)(0).performClick()
        val v = sdk.top<IssueDetailFragment>(menu).requireView()
        assertEquals("How do I recharge?", title(v))
        assertEquals("Open the store tab and pick a pack.", v.findViewById<TextView>(R.id.mDesTv).text.toString().trim())
        v.findViewById<View>(R.id.main_no_helpful).performClick()
        // The button turning selected shows the feedback was taken.
        sdk.wait { v.findViewById<View>(R.id.main_no_helpful).takeIf { it.isSelected } }
        assertEquals(View.GONE, v.findViewById<View>(R.id.main_helpful).visibility)
        // The server records "2" for question 1 under user 7, the value the not-helpful tap sent.
        assertEquals("2", sdk.server.state.getAsJsonObject("questionTypes").getAsJsonObject("7")["1"].asString)
    }
}
