/*
 * Tests the account-binding page reached from the profile tab. One test binds and then unbinds a
 * Google identity supplied by SignInStandIn. The other binds a phone number, using a chosen
 * country code and an SMS code. bindings() wraps the server's /accountList route with a counter,
 * so each test can wait until the page has reloaded its list after a change. The first load counts
 * as 1. Account 7's entry in sdk.server.accounts is read directly to confirm what the page sent.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.util.country_code.CountryCodePanelPop
import com.example.qiwan.sdk.main.util.country_code.CountryCodingV2
import com.example.qiwan.signin.SignInStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountBandSettingFragmentTest {
    @get:Rule
    val sdk = SdkHarness()
    /**
     * Number of /accountList requests. Opening the page makes it 1, and each reload after a bind
     * or unbind adds one.
     */
    private var lists = 0

    /** Opens the binding page from the profile tab, counting the /accountList requests. */
    private fun bindings(): AccountBandSettingFragment {
        val list = sdk.server.routes["/accountList"]!!
        // The wrapper is installed before openMenu, so the page's first request is counted too.
        sdk.server.routes["/accountList"] = { lists++; list(it) }
        val menu = sdk.openMenu()
        val rows = menu.supportFragmentManager.findFragmentByTag("page4")!!.requireView().findViewById<ListView>(R.id.mListView)
        // More than one row means the profile list has loaded its items.
        sdk.await { rows.adapter.count.takeIf { it > 1 } }
        // The binding page is picked by position 3, so reordering the profile list changes what
        // opens. The null view means only the position reaches the listener.
        rows.performItemClick(null, 3, 3)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Idling above committed the transaction, so the last fragment is the binding page.
        return menu.supportFragmentManager.fragments.last() as AccountBandSettingFragment
    }

    private fun tapRow(page: AccountBandSettingFragment, name: String) {
        // funList holds plain child views rather than an adapter, so rows are searched by their
        // mTxt label.
        val rows = page.requireView().findViewById<ViewGroup>(R.id.funList)
        // Waits until a laid-out child carries the label, then clicks that child.
        sdk.await { (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.mTxt).text == name } }
            .performClick()
    }

    /**
     * Null while account 7 has no third-party bindings; the safe calls in the first test rely on
     * that.
     */
    private fun third() = sdk.server.accounts["7"]!!.getAsJsonObject("third")

    @Test
    fun thirdPartyRowBindsThenUnbinds() {
        val page = bindings()
        // SignInStandIn answers the next Google sign-in with this id and name.
        SignInStandIn.setIdentity("google", "g-1", "Gina")
        tapRow(page, "Google")
        // Waits for both the stored id and the second list load, so the assertions below read
        // settled state.
        sdk.await { third()?.get("google")?.asString?.takeIf { lists == 2 } }
        assertEquals("g-1", third()["google"].asString)
        // The row model must show the reloaded state (isLogin "0") before the same row is tapped
        // again.
        sdk.await { page.mFunList.firstOrNull { it.name == "Google" && it.isLogin == "0" } }
        SignInStandIn.setIdentity("google", "g-1", "Gina")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        tapRow(page, "Google")
        // Unbinding removes the "google" key and causes the third list load.
        sdk.await { true.takeIf { !third().has("google") && lists == 3 } }
    }

    @Test
    fun mobileRowBindsThePhoneByCode() {
        val page = bindings()
        tapRow(page, "Mobile")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The mobile row opens a dialog as the page's only child fragment. `single` fails if there
        // is none or more than one.
        val dialog = page.childFragmentManager.fragments.single() as AccountBandWithMobileDialog
        val v = dialog.requireView()
        v.findViewById<View>(R.id.tvCountryCode).performClick()
        // The country panel is added to the dialog window's decor view, not the activity's, so it
        // is searched there.
        val decor = dialog.requireDialog().window!!.decorView as ViewGroup
        val pop = sdk.await { (0 until decor.childCount).map { decor.getChildAt(it) }.firstOrNull { it is CountryCodePanelPop } }
        val countries = pop.findViewById<ListView>(R.id.rv_country)
        // The index of code "81" is looked up in the adapter, so the list order does not matter.
        val jp = sdk.await { (0 until countries.adapter.count).firstOrNull { (countries.adapter.getItem(it) as CountryCodingV2).code == "81" } }
        countries.performItemClick(null, jp, jp.toLong())
        // The chosen code is shown with a leading plus, while the server stores it bare (see the
        // "area" check below).
        assertEquals("+81", v.findViewById<TextView>(R.id.tvCountryCode).text)
        v.findViewById<EditText>(R.id.mobileTv).setText("5550100")
        v.findViewById<View>(R.id.sw_mobile_reg_code).performClick()
        // The server records the sent code under the phone number in state.sms. The test reads it
        // back from there.
        val code = sdk.await { sdk.server.state.getAsJsonObject("sms")["5550100"]?.asString }
        // The button's countdown label shows that the send succeeded before the code is typed.
        sdk.await { v.findViewById<TextView>(R.id.sw_mobile_reg_code).text.takeIf { it.startsWith("Resend in") } }
        v.findViewById<EditText>(R.id.sw_mobile_reg_et).setText(code)
        v.findViewById<View>(R.id.sw_mobile_banding).performClick()
        // A successful bind reloads the list, taking the count to 2.
        sdk.await { true.takeIf { lists == 2 } }
        assertEquals("5550100", sdk.server.accounts["7"]!!["mobile"].asString)
        assertEquals("81", sdk.server.accounts["7"]!!["area"].asString)
        assertEquals(listOf(sdk.app.getString(R.string.str_binding_success_hint)), sdk.toastTexts())
        // The dialog removes itself after a successful bind.
        assertFalse(dialog.isAdded)
    }
}
