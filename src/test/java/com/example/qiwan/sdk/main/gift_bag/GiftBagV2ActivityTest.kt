/*
 * Checks how the SDK's menu activity picks its page. The user center opens page 4, the third tab
 * opens page 3 and the server center opens page 2, while both entries open the login screen once
 * the user is logged out. It also checks that a request refused for a stale token closes the menu,
 * opens login with the out_token type and logs the user out. Shown pages are read from the
 * fragment manager as visible GiftBagSubPageIdeal fragments that report themselves opened.
 */
package com.example.qiwan.sdk.main.gift_bag

import android.view.ViewGroup
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.GiftBagSubPageIdeal
import com.example.qiwan.sdk.main.login.UserLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GiftBagV2ActivityTest {
    @get:Rule
    val sdk = SdkHarness()

    /** The page ids of the menu's shown tab pages. */
    private fun shown(menu: GiftBagV2Activity) = menu.supportFragmentManager.fragments
        .filter { it is GiftBagSubPageIdeal && !it.isHidden && (it as GiftBagSubPageIdeal).isPageOpened() }
        .map { (it as GiftBagSubPageIdeal).pageId() }

    @Test
    fun entriesAndTabsRouteToTheirPages() {
        // openMenu logs in as account 7 and, by default, opens the menu from the user center.
        val user = sdk.openMenu()
        assertEquals(listOf(4), shown(user))
        user.findViewById<ViewGroup>(R.id.mTabBar).getChildAt(2).performClick()
        assertEquals(listOf(3), shown(user))
        // A second menu is opened through the server center.
        assertEquals(listOf(2), shown(sdk.openMenu { SevenGioChiSDK.userEvent().entryServerCenter(it) }))
        SevenGioChiSDK.userEvent().onExitLogin(user)
        val game = Robolectric.buildActivity(com.example.qiwan.game.GameActivity::class.java).setup().get()
        // Clears any start left over from setup, so each entry's started activity is read on its
        // own.
        shadowOf(game).nextStartedActivity
        for (open in listOf(SevenGioChiSDK.userEvent()::enterUserCenter, SevenGioChiSDK.userEvent()::entryServerCenter)) {
            open(game)
            assertEquals(UserLoginActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun expiredTokenClosesTheMenuAndOpensLogin() {
        val menu = sdk.openMenu()
        // The server's token for account 7 no longer matches the t7 the SDK holds.
        sdk.server.accounts["7"]!!.addProperty("token", "other")
        menu.findViewById<ViewGroup>(R.id.mTabBar).getChildAt(0).performClick()
        // isFinishing is turned into null while it is false, since await waits for a non-null
        // answer.
        sdk.await { menu.isFinishing.takeIf { it } }
        val login = shadowOf(menu).nextStartedActivity
        assertEquals(UserLoginActivity::class.java.name, login.component!!.className)
        assertEquals(UserLoginActivity.out_token, login.getStringExtra("type"))
        assertTrue(UserInfo.isLoginOut())
    }
}
