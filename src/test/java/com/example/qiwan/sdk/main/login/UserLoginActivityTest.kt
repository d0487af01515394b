/*
 * Drives the SDK's login screen as a player through LoginScreens, against the harness's fake
 * server. It covers password login, mobile login with an SMS code, registration, password reset,
 * guest login, saved accounts, an expired token, the service popup and the first-launch agreement.
 * Each test opens the screen from a plain activity, then taps and types only on shown views. It
 * checks toasts, the server's state, UserInfo and what the game's callback received. Answers from
 * the server arrive asynchronously, so tests wait on them with sdk.await instead of assuming they
 * are there after idling.
 */
package com.example.qiwan.sdk.main.login

import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.example.qi.wan.game.qiwan_base.bean.LogInUser
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.config.ApiPath
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.h5.SevenGioChiWebViewActivity
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserLoginActivityTest {
    @get:Rule
    val sdk = SdkHarness()
    private val s = LoginScreens(sdk)
    private fun str(id: Int) = sdk.app.getString(id)
    /**
     * Reads the code the fake server recorded for a phone from its "sms" state; it stays null
     * until a code was sent, which is what await polls on.
     */
    private fun sms(phone: String) = sdk.server.state.getAsJsonObject("sms")[phone]?.asString

    @Test
    fun accountAndPassword() = with(s) {
        account("amy", "secret")
        val a = open()
        a.tap(R.id.checkbox)
        a.type(R.id.sw_account, "amy")
        a.type(R.id.sw_pass, "wrong")
        // toastOf counts toasts before the tap and waits for a newer one, so this catches the
        // server's refusal and not an earlier toast.
        assertEquals("Wrong account or password", toastOf { a.tap(R.id.btn_login) })
        a.type(R.id.sw_pass, "secret")
        a.tap(R.id.btn_login)
        sdk.await { got.firstOrNull() }
        // Idling drains the main looper after the callback, so the screen's finish after success
        // is visible to isFinishing.
        idle()
        // Exactly one callback: the failed attempt with the wrong password must not have reported
        // a login.
        assertEquals(1, got.size)
        assertTrue(got[0], got[0].contains("\"user\":\"amy\""))
        assertEquals("amy", UserInfo.getLogInUser()!!.user)
        assertTrue(a.isFinishing)
    }

    @Test
    fun mobileAndSmsCodeWithCountryPicker() = with(s) {
        val a = open()
        a.tap(R.id.checkbox)
        ((a.v(R.id.mCommonTabLayout) as CommonTabLayout).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        a.tap(R.id.mCountryCode)
        a.type(R.id.mSearchTv, "China")
        val list = a.v(R.id.rv_country) as ListView
        // Searching narrows the country list to between one and four rows; row 0 is picked and
        // must yield +86.
        assertTrue(list.adapter.count in 1..4)
        list.performItemClick(null, 0, 0)
        idle()
        assertEquals("+86", (a.v(R.id.tvCountryCode) as TextView).text)
        a.type(R.id.mobileTv, "12345")
        // A five-digit number is refused locally with the illegal-number hint, before any code is
        // requested.
        assertEquals(str(R.string.str_illegal_phone_number_hint), toastOf { a.tap(R.id.sw_mobile_reg_code) })
        a.type(R.id.mobileTv, "13800138000")
        a.tap(R.id.sw_mobile_reg_code)
        val code = sdk.await { sms("13800138000") }
        // Waits until the code button is no longer clickable, that is until its countdown has
        // started after the send.
        val button = sdk.await { (a.v(R.id.sw_mobile_reg_code) as TextView).takeUnless { it.isClickable } }
        assertTrue(button.text.toString(), button.text.startsWith("Resend in 6"))
        a.type(R.id.sw_mobile_reg_et, "000000")
        assertEquals("Wrong verification code", toastOf { a.tap(R.id.sw_mobile_verify_next) })
        a.type(R.id.sw_mobile_reg_et, code)
        a.tap(R.id.sw_mobile_verify_next)
        sdk.await { got.firstOrNull() }
        assertEquals("13800138000", UserInfo.getLogInUser()!!.user)
        // The server stores the area from the picker without the plus sign: +86 is saved as "86".
        assertEquals("86", sdk.server.accounts[UserInfo.getUserid()]!!["area"].asString)
    }

    @Test
    fun register() = with(s) {
        account("amy", "x")
        val a = open()
        a.tap(R.id.ll_register)
        // Before the agreement checkbox is ticked, the register button gives only the tip toast.
        assertEquals(str(R.string.tip), toastOf { a.tap(R.id.sw_login) })
        a.tap(R.id.checkbox)
        // With the box ticked, empty name and password are refused first, then unequal passwords,
        // then a name the server already has.
        assertEquals(str(R.string.str_name_or_password_not_null_hint), toastOf { a.tap(R.id.sw_login) })
        a.type(R.id.mAccountTv, "amy")
        a.type(R.id.sw_pass, "p1")
        a.type(R.id.sw_confirm_pass, "p2")
        assertEquals(str(R.string.str_password_unequal_hint), toastOf { a.tap(R.id.sw_login) })
        a.type(R.id.sw_confirm_pass, "p1")
        assertEquals("This account name is taken", toastOf { a.tap(R.id.sw_login) })
        a.type(R.id.mAccountTv, "bob")
        a.tap(R.id.sw_login)
        sdk.await { got.firstOrNull() }
        // Read after the callback, the latest toast is the register-success one.
        assertEquals(str(R.string.str_register_success), toast())
        assertEquals("bob", UserInfo.getLogInUser()!!.user)
        assertTrue(a.isFinishing)
    }

    @Test
    fun forgotPassword() = with(s) {
        // The account gets a mobile number so the reset flow can find it by phone.
        account("amy", "old", "13800138000")
        val a = open()
        a.tap(R.id.ll_forget)
        a.tap(R.id.checkbox)
        a.type(R.id.mobileTv, "13800138000")
        a.tap(R.id.sw_auth_code_btn)
        a.type(R.id.sw_auth_code, sdk.await { sms("13800138000") })
        a.type(R.id.sw_pass, "new")
        assertEquals(str(R.string.str_reset_password_success_hint), toastOf { a.tap(R.id.sw_login) })
        a.type(R.id.sw_account, "amy")
        a.type(R.id.sw_pass, "old")
        // After the reset, the old password is refused and only the new one logs in.
        assertEquals("Wrong account or password", toastOf { a.tap(R.id.btn_login) })
        a.type(R.id.sw_pass, "new")
        a.tap(R.id.btn_login)
        sdk.await { got.firstOrNull() }
        assertEquals("amy", UserInfo.getLogInUser()!!.user)
    }

    @Test
    fun guestAfterTheAccountChoiceShowsTheAccountTab() = with(s) {
        val a = open()
        ((a.v(R.id.mCommonTabLayout) as CommonTabLayout).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        // Opening the other-login choice and picking account sign-in must show the account panel
        // even though the mobile tab was selected.
        a.tap(R.id.tv_other_login_frame)
        a.tap(R.id.sw_account_signIn)
        assertTrue(a.v(R.id.sw_account).isShown)
        a.tap(R.id.tv_other_login_frame)
        a.tap(R.id.main_sw_mobile_reg_rb)
        // Choosing the mobile option and then quick sign-in logs in a guest, whose user name the
        // server starts with "guest".
        a.tap(R.id.sw_quickly_signIn)
        sdk.await { got.firstOrNull() }
        assertTrue(UserInfo.getLogInUser()!!.user.startsWith("guest"))
    }

    @Test
    fun savedAccountsNewestFirstDeletePickAndTokenLogIn() = with(s) {
        // Saved accounts are given out of order with lastLogInTime 1, 3 and 2; the screen must
        // show the one with time 3 first.
        UserInfo.setAccounts(listOf("amy" to 1L, "cid" to 3L, "bob" to 2L).map { (n, t) ->
            Gson().fromJson(account(n, "p"), LogInUser::class.java).apply { lastLogInTime = t }
        })
        val a = open()
        assertEquals("cid", (a.v(R.id.tv_username) as TextView).text)
        a.tap(R.id.tv_username)
        val rows = shadowOf(sdk.app).latestPopupWindow.contentView.findViewById<ListView>(R.id.mListView)
        assertEquals(listOf("cid", "bob", "amy"), (0 until rows.adapter.count).map { (rows.adapter.getItem(it) as LogInUser).user })
        // Deletes the oldest row (index 2) through its row's delete button. The list is then two
        // rows, so picking position 1 selects the account with time 2.
        rows.adapter.getView(2, null, rows).findViewById<View>(R.id.sw_login_delete).performClick()
        rows.performItemClick(null, 1, 0)
        assertEquals("bob", (a.v(R.id.tv_username) as TextView).text)
        a.tap(R.id.btn_login)
        sdk.await { got.firstOrNull() }
        // After the token login, the logged-in account comes first and the deleted one is gone
        // from the saved list.
        assertEquals(listOf("bob", "cid"), UserInfo.getAccountList().map { it.user })
    }

    @Test
    fun expiredSavedTokenFallsBackToTheLoginPanel() = with(s) {
        // The saved LogInUser is copied from the account while it still has its first token; the
        // server's record then gets a new token, so the saved one no longer matches.
        account("amy", "p").also { UserInfo.setAccounts(listOf(Gson().fromJson(it, LogInUser::class.java))) }.addProperty("token", "renewed")
        val a = open()
        assertEquals("token expired", toastOf { a.tap(R.id.btn_login) })
        // The refused token login falls back to the account panel.
        assertTrue(a.v(R.id.sw_account).isShown)
    }

    @Test
    fun contactServicePopup() = with(s) {
        val a = open()
        a.tap(R.id.contact_sever)
        // The popup's description comes from the server, so the test waits until it is non-empty.
        assertEquals("Customer service answers every day from 9:00 to 21:00.", sdk.await {
            (a.v(R.id.mDes) as TextView).text.toString().takeIf { it.isNotEmpty() }
        })
        assertEquals("support@example.com", (a.v(R.id.mTitle) as TextView).text)
        assertEquals(str(R.string.sw_copy), toastOf { a.tap(R.id.mCopy) })
        // The copy button toasts sw_copy and puts the popup's title on the clipboard.
        assertEquals("support@example.com", sdk.app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun agreementOnFirstLaunchAndThePolicyPages() = with(s) {
        val a = open(agreed = false)
        a.tap(R.id.tv_other_login_frame)
        // With agreed false, the first other-login tap shows the terms dialog instead of the login
        // choices.
        assertTrue((a.v(R.id.tv_message_content) as TextView).text.startsWith("Terms of service\nBy logging in"))
        a.tap(R.id.btn_nu_agree)
        var p = a.v(R.id.mSecondLayout).parent
        assertFalse(a.findViewById<View>(R.id.mFirstLayout).isShown)
        // Climbs the parent chain from the second layout until it reaches the LoginAlertDialog
        // holding it, so that dialog can be dismissed directly.
        while (p !is LoginAlertDialog) p = p.parent
        p.dismiss()
        idle()
        // Dismissing without agreeing leaves first launch set, and the quick sign-in view is never
        // created.
        assertTrue(SevenGioChiSDK.getConfigurator().isFirstLaunched() && a.findViewById<View>(R.id.sw_quickly_signIn) == null)
        a.tap(R.id.tv_other_login_frame)
        a.tap(R.id.btn_agree)
        assertFalse(SevenGioChiSDK.getConfigurator().isFirstLaunched())
        a.tap(R.id.sw_mobile_reg_clause)
        // The clause link starts the web activity; building it from the started intent shows which
        // URL it loads.
        val terms = Robolectric.buildActivity(SevenGioChiWebViewActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertEquals(ApiPath.serviceIdeal(), shadowOf(terms.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl)
        a.tap(R.id.mNavBack)
        a.tap(R.id.tv_policy)
        // The policy page opens in a web view inside the login screen itself, not in a new
        // activity.
        assertEquals(ApiPath.policyIdeal(), shadowOf(a.v(R.id.mWebView) as WebView).lastLoadedUrl)
    }
}
