/*
 * Tests the password page opened from the profile tab in two modes. When the account has a stored
 * password, the page asks for the current one and refuses bad input. When it has none, the page
 * sets a first password, logs out and opens the auth login. form() seeds account 7 before the menu
 * opens. save() fills the three fields, taps keep and returns the single toast that tap produced.
 * The set-password test then logs in with the new password to prove the server took it.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.password_setting

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import com.example.qiwan.sdk.main.login.LoginScreens
import com.example.qiwan.sdk.main.login.UserLoginActivity
import com.example.qiwan.sdk.main.login.UserLoginExit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PasswordSettingFragmentTest {
    @get:Rule
    val sdk = SdkHarness()
    /**
     * Set by form(). The tests read strings and the finishing state from it.
     */
    private lateinit var menu: GiftBagV2Activity

    /** Opens the password page from the profile tab and waits for its form. */
    private fun form(password: String? = null): View {
        // The block runs as openMenu's way of entering the user center, so the password is on the
        // server before the page reads the account.
        menu = sdk.openMenu {
            // A null password leaves the account without one, which is the set-password case.
            password?.let { p -> sdk.server.accounts["7"]!!.addProperty("password", p) }
            SevenGioChiSDK.userEvent().enterUserCenter(it)
        }
        val rows = menu.supportFragmentManager.findFragmentByTag("page4")!!.requireView().findViewById<ListView>(R.id.mListView)
        sdk.await { rows.adapter.count.takeIf { it > 1 } }
        // Position 2 of the profile list is the password row.
        rows.performItemClick(null, 2, 2)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val v = (menu.supportFragmentManager.fragments.last() as PasswordSettingFragment).requireView()
        // Waiting for the new-password field makes sure the form is in place before it is filled.
        sdk.await { v.findViewById<View>(R.id.password_setting_new_pw) }
        return v
    }

    private fun save(v: View, old: String, new: String, confirm: String): String {
        for ((id, s) in listOf(R.id.password_setting_primary_pw to old, R.id.password_setting_new_pw to new, R.id.password_setting_confirm_pw to confirm))
            v.findViewById<EditText>(id).setText(s)
        // Clearing earlier toasts means that both getLatestToast and toastTexts().single() only
        // see this tap's toast.
        ShadowToast.reset()
        v.findViewById<View>(R.id.keep).performClick()
        // Returns once a toast appears; `single` fails if the tap showed more than one.
        return sdk.await { ShadowToast.getLatestToast()?.let { sdk.toastTexts().single() } }
    }

    @Test
    fun badInputIsRefused() {
        val v = form("old1")
        // With a stored password, the title reads pw_reset.
        assertEquals(menu.getString(R.string.pw_reset), v.findViewById<TextView>(R.id.mNavBack).text)
        // An empty new password is reported even though the current password is filled in.
        assertEquals(menu.getString(R.string.pwd_setting_input_pwd), save(v, "old1", "", ""))
        assertEquals(menu.getString(R.string.pwd_setting_input_pri_pwd), save(v, "", "new2", "new2"))
        // A confirm value that differs from the new password yields pwd_setting_pri_eq_new.
        assertEquals(menu.getString(R.string.pwd_setting_pri_eq_new), save(v, "old1", "new2", "new3"))
        // Compared as a literal text, unlike the local checks above, which use string resources.
        assertEquals("The current password is wrong", save(v, "bad", "new2", "new2"))
        // None of the refused attempts changed the stored password.
        assertEquals("old1", sdk.server.accounts["7"]!!["password"].asString)
    }

    @Test
    fun setPasswordLogsOutAndOpensTheAuthLogin() {
        var told = false
        SevenGioChiSDK.userEvent().setUserLoginExit(object : UserLoginExit { override fun onLoginExit() { told = true } })
        val v = form()
        assertEquals(menu.getString(R.string.pw_set), v.findViewById<TextView>(R.id.mNavBack).text)
        // Without a stored password, the current-password field is hidden and an empty value is
        // accepted.
        assertEquals(View.GONE, v.findViewById<View>(R.id.password_setting_primary_pw_frame).visibility)
        assertEquals(menu.getString(R.string.m_log_in_again), save(v, "", "new2", "new2"))
        assertEquals("new2", sdk.server.accounts["7"]!!["password"].asString)
        // Saving must log out, notify the listener and finish the menu in one go.
        assertTrue(UserInfo.isLoginOut() && told && menu.isFinishing)
        val login = shadowOf(menu).nextStartedActivity
        assertEquals(UserLoginActivity::class.java.name, login.component!!.className)
        // The login screen opens in auth_login mode rather than switch_account mode.
        assertEquals(UserLoginActivity.auth_login, login.getStringExtra("type"))
        // LoginScreens drives the login activity built from the captured intent.
        with(LoginScreens(sdk)) {
            val a = start(login)
            a.tap(R.id.checkbox)
            a.type(R.id.sw_account, "guest7")
            a.type(R.id.sw_pass, "new2")
            a.tap(R.id.btn_login)
            // Logging in as guest7 with "new2" yields user 7, which proves the server holds the
            // new password.
            assertEquals("7", sdk.await { UserInfo.getLogInUser()?.userid })
        }
    }
}
