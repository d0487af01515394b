/*
 * Drives the menu's profile tab under Robolectric. It checks that the header shows the logged-in
 * guest and the cache size, that the "Clear cache" row empties ACache, and that the account page's
 * switch button logs the user out and opens the login screen. SdkHarness supplies the opened menu,
 * the scraped view texts and the polling `await`. tapRow finds a row by its UserProfileFun name,
 * so the test does not depend on row positions. Each step waits for the view to show the previous
 * action before the next tap.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile

import android.text.format.Formatter
import android.view.View
import android.widget.ListView
import com.example.qi.wan.game.qiwan_base.acache.ACache
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_setting.AccountSettingFragment
import com.example.qiwan.sdk.main.login.UserLoginActivity
import com.example.qiwan.sdk.main.login.UserLoginExit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {
    @get:Rule
    val sdk = SdkHarness()

    /** Taps the profile row named [name]. */
    private fun tapRow(menu: GiftBagV2Activity, name: String) {
        // The profile tab is the fragment tagged "page4". Its view must already exist, or
        // requireView throws.
        val list = menu.supportFragmentManager.findFragmentByTag("page4")!!.requireView().findViewById<ListView>(R.id.mListView)
        // Items that are not UserProfileFun are skipped. `first` throws if no row carries the
        // name.
        val i = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? UserProfileFun)?.name == name }
        // A freshly built row view is passed, so the list's click listener gets a real view at
        // position i.
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
    }

    @Test
    fun headerRowsClearCacheAndSwitchAccount() {
        // 5000 characters give the cache a nonzero size, so the size shown before clearing differs
        // from the cleared size checked later.
        ACache.get().put("k", "x".repeat(5000))
        val menu = sdk.openMenu()
        // The expected header text is formatted with the platform Formatter, so it must match the
        // shown size exactly.
        val size = Formatter.formatFileSize(menu, ACache.get().cacheSize())
        // `await` retries until the lambda returns non-null; `true.takeIf` turns the condition
        // into that signal.
        sdk.await { true.takeIf { sdk.texts(menu.window.decorView).containsAll(listOf("guest7", "ID: 7", "Clear cache", size)) } }
        tapRow(menu, "Clear cache")
        assertEquals(0L, ACache.get().cacheSize())
        sdk.await { true.takeIf { Formatter.formatFileSize(menu, 0) in sdk.texts(menu.window.decorView) } }
        // Flips only when the SDK reports a login exit through the listener set below.
        var told = false
        SevenGioChiSDK.userEvent().setUserLoginExit(object : UserLoginExit { override fun onLoginExit() { told = true } })
        tapRow(menu, "Account")
        // Idling the main looper commits the fragment transaction, so fragments.last() is the
        // account page.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val page = menu.supportFragmentManager.fragments.last() as AccountSettingFragment
        assertTrue(sdk.texts(page.requireView()).containsAll(listOf("Account", "Account: guest7")))
        page.requireView().findViewById<View>(R.id.mSwitchAccount).performClick()
        // One click must log out, notify the listener and finish the menu before this line runs.
        assertTrue(UserInfo.isLoginOut() && told && menu.isFinishing)
        // The login screen is started in switch_account mode, read from the "type" extra.
        val login = shadowOf(menu).nextStartedActivity
        assertEquals(UserLoginActivity::class.java.name, login.component!!.className)
        assertEquals(UserLoginActivity.switch_account, login.getStringExtra("type"))
    }
}
