/*
 * Follows a game purchase from SevenGioChiSDK.onPaying() through PayingActivity and the screen
 * each pay method opens. It checks the IPayListener results, toasts, analytics events and the
 * orders on the fake server. buy builds an order and starts paying; its string return is a refusal
 * message, or empty. payScreen opens the started pay screen and waits for its methods; pay picks a
 * method by title and presses pay. finishStarted then runs the screen that method opened and hands
 * its result back. Results accumulate in one list per test, so later checks include earlier
 * entries.
 */
package com.example.qiwan.sdk.main.paying

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.example.qiwan.game.GameActivity
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.common_util.ShadowFirebaseAnalytics
import com.example.qiwan.sdk.chanel.extra.ByAndroidPayingActivity
import com.example.qiwan.sdk.chanel.paying.ui.PayWebViewActivity
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.login.UserLoginActivity
import com.example.qiwan.sdk.main.paying.delegate.IPayListener
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFirebaseAnalytics::class])
class PayingActivityTest {
    @get:Rule
    val sdk = SdkHarness()
    private val results = ArrayList<String>()
    private val listener = object : IPayListener {
        override fun success() { results.add("success") }
        override fun error() { results.add("error") }
        override fun onLoginSuccess(userInfoStr: String) {}
    }

    /**
     * Clears what GameActivity's own start launched, so nextStartedActivity afterwards is what the
     * purchase started.
     */
    private fun game(): Activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        .also { shadowOf(it).clearNextStartedActivities() }

    /** The game asks to pay for an order; [server] empty leaves a field out. */
    private fun buy(game: Activity, server: String = "s1", money: String = "4.99") = SevenGioChiSDK.onPaying().onPlayingParam(listener)
        .payId("p60").order("o-1").money(money).level("10").roleName("Hero").roleId("r1").server(server).info("60 gems")
        .startPaying(game)

    /** The pay screen the purchase opened, its methods loaded from /payments. */
    private fun payScreen(game: Activity): Activity {
        val a = Robolectric.buildActivity(PayingActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        // The method list fills only after the server's answer, so this waits for at least one
        // row.
        sdk.await { a.findViewById<ListView>(R.id.mListView).takeIf { it.count > 0 } }
        return a
    }

    /** Picks the method [name] and pays. */
    private fun pay(a: Activity, name: String) {
        val list = a.findViewById<ListView>(R.id.mListView)
        // Each row is a map with a "title" key; first() fails if no method has that name.
        val i = (0 until list.count).first { (list.getItemAtPosition(it) as Map<*, *>)["title"] == name }
        list.performItemClick(null, i, i.toLong())
        a.findViewById<View>(R.id.sw_pay_btn).performClick()
    }

    /** The page or native screen the payment opened runs, and its result comes back to the pay screen. */
    private fun <A : Activity> finishStarted(a: Activity, cls: Class<A>, run: (A) -> Unit = {}) {
        // The started-activity queue is shared: the pay screens the game opened are in it too.
        val started = sdk.await { shadowOf(a).nextStartedActivityForResult?.takeIf { it.intent.component!!.className == cls.name } }
        val b = Robolectric.buildActivity(cls, started.intent).setup().get()
        run(b)
        // The opened screen must finish itself before its result code and intent are delivered
        // back.
        assertTrue(b.isFinishing)
        shadowOf(a).receiveResult(started.intent, shadowOf(b).resultCode, shadowOf(b).resultIntent)
    }

    /** The pay page: the server's page for the loaded URL, whose result link the page opens. */
    private fun payPage(b: PayWebViewActivity, link: String) {
        val web = b.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // The shadow WebView does not fetch pages, so the test downloads the loaded URL's HTML
        // from the server itself.
        val html = OkHttpClient().newCall(Request.Builder().url(shadowOf(web).lastLoadedUrl).build()).execute().body!!.string()
        // Takes the href of the anchor whose text is link and turns &amp; back into & so the query
        // string is usable.
        val href = Regex("href=\"([^\"]*)\">$link<").find(html)!!.groupValues[1].replace("&amp;", "&")
        // Passing the href to the page's WebViewClient is how the page's result link reaches the
        // pay screen.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, href)
    }

    @Test
    fun gamePurchaseWithTheWalletSucceedsAndClosesTheScreen() {
        // The recorded analytics events are shared, so they are cleared before this purchase.
        ShadowFirebaseAnalytics.events.clear()
        sdk.logIn()
        val game = game()
        assertEquals("", buy(game))
        val a = payScreen(game)
        assertEquals(5, a.findViewById<ListView>(R.id.mListView).count)
        pay(a, "Wallet")
        sdk.await { results.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("success"), results)
        assertEquals(listOf(a.getString(R.string.str_pay_success_hint)), sdk.toastTexts())
        assertTrue(a.isFinishing)
        val purchase = "{content_type=yxpay,currency=USD,value=4.99}"
        // For order p60 with amount 4.99, two events are expected: "recharge_p60_4.99" and
        // "purchase". Both carry the same parameters: content_type yxpay, currency USD, value
        // 4.99.
        assertEquals(listOf("recharge_p60_4.99$purchase", "purchase$purchase"), ShadowFirebaseAnalytics.events)
        // The first order the server made, P10001, keeps the chosen pay type.
        assertEquals("yxpay", sdk.server.state.getAsJsonObject("orders")["P10001"].asJsonObject["pay_type"].asString)
    }

    @Test
    fun missingFieldsAreRefusedAndALoggedOutPlayerLogsInFirst() {
        val game = game()
        assertEquals("", buy(game))
        // When logged out, buy returns empty but starts the login screen instead of paying.
        assertEquals(UserLoginActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
        sdk.logIn()
        // An empty server field is refused with a message and the incomplete-order toast.
        assertEquals("what is the Server", buy(game, server = ""))
        assertEquals(listOf(game.getString(R.string.the_oder_info_not_in_all)), sdk.toastTexts())
        // No method to pick for a zero amount: paying is refused.
        buy(game, money = "0")
        val a = Robolectric.buildActivity(PayingActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        // With a zero amount, the screen shows its state text instead of a method list.
        sdk.await { a.findViewById<TextView>(R.id.base_state_text)?.takeIf { it.isShown } }
        a.findViewById<View>(R.id.sw_pay_btn).performClick()
        assertEquals(listOf(a.getString(R.string.str_choose_pay)), sdk.toastTexts())
    }

    @Test
    fun payModesRouteToTheirScreensAndOnlyAPaidOrderSucceeds() {
        sdk.logIn()
        val game = game()
        // webview: the pay page of the order; nobody paid it.
        buy(game)
        var a = payScreen(game)
        pay(a, "Card")
        finishStarted(a, PayWebViewActivity::class.java) { payPage(it, "Done") }
        // The web page's done link on an unpaid order reports error and closes the pay screen.
        assertEquals(listOf("error"), results)
        assertTrue(a.isFinishing)
        // custom: the page made from the order's signed fields; the provider marks the order paid.
        buy(game)
        a = payScreen(game)
        pay(a, "Gift card")
        finishStarted(a, PayWebViewActivity::class.java) {
            val web = it.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
            // Loading the URL once makes the server create the order from the signed fields. The
            // test then reads the newest order, checks its fields and marks it paid before the
            // done link.
            OkHttpClient().newCall(Request.Builder().url(shadowOf(web).lastLoadedUrl).build()).execute().close()
            val order = sdk.server.state.getAsJsonObject("orders").entrySet().last().value.asJsonObject
            assertEquals(listOf("custom", "p60", "4.99"), listOf("pay_type", "pay_id", "money").map { k -> order[k].asString })
            order.addProperty("paid", true)
            payPage(it, "Done")
        }
        // Only the paid order adds success after the earlier error.
        assertEquals(listOf("error", "success"), results)
        // native providers: their screen answers unpaid.
        buy(game)
        a = payScreen(game)
        pay(a, "Alipay")
        finishStarted(a, ByAndroidPayingActivity::class.java)
        // The native screen finishes unpaid, so it adds a third result, error.
        assertEquals(listOf("error", "success", "error"), results)
        // browser: no browser here, so the link is refused.
        buy(game)
        a = payScreen(game)
        pay(a, "Bank link")
        // Waits until the toasts are exactly the URL-error hint, which is shown when the link
        // cannot be opened.
        sdk.await { sdk.toastTexts().takeIf { t -> t == listOf(a.getString(R.string.str_url_error_and_retry_hint)) } }
    }
}
