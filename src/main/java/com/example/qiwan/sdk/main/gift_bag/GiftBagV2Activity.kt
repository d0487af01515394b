/*
 * Hosts four tab pages as fragments in one container, each added once and then shown or hidden
 * rather than replaced, with a tab TextView built for each page in the same order. The open page
 * id comes from the saved state, then the intent extra, then 1, and onSaveInstanceState saves it
 * again. select shows the page whose id matches and hides the rest, and mark then tells each page
 * whether it is open and colours its tab to match. A local-broadcast receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.example.qiwan.sdk.main.gift_bag

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.example.qi.wan.game.qiwan_base.JPlayBaseActivity
import com.example.qi.wan.game.qiwan_base.uitl.hideSysUI
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.receiver.GiftBagV2Receiver
import com.example.qiwan.sdk.main.gift_bag.sub_page.GiftBagSubPageIdeal
import com.example.qiwan.sdk.main.gift_bag.sub_page.bag.GiftBagV2Fragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.StoreExChangeV2Fragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.ProfileFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.ServiceV2Fragment

/**
 * The float menu: a tab bar (gift bag, service, store exchange, profile) beside the tab pages, which start their
 * sub-pages over themselves. Closes and sends the player to login when the token expires.
 */
class GiftBagV2Activity : JPlayBaseActivity() {

    companion object {
        /**
         * This key is used both for the intent extra and for the saved state.
         */
        private const val PAGE_ID = "pageId"

        /**
         * The ids passed to entry are compared with each page's pageId(): 4 opens the user center
         * page and 2 opens the service page.
         */
        fun entryUserCenter(activity: Activity) = entry(activity, 4)

        fun entryServerCenter(activity: Activity) = entry(activity, 2)

        private fun entry(activity: Activity, pageId: Int) {
            activity.startActivity(Intent(activity, GiftBagV2Activity::class.java).putExtra(PAGE_ID, pageId))
        }
    }

    private val mPages = mutableListOf<GiftBagSubPageIdeal>()
    private val mTabs = mutableListOf<TextView>()
    private var mPageId = 1
    private var mReceiver: GiftBagV2Receiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_gift_bag_v2_activity)
        // A restored state wins over the intent, so recreation keeps the tab the user last chose.
        mPageId = savedInstanceState?.getInt(PAGE_ID) ?: intent.getIntExtra(PAGE_ID, 1)
        val fm = supportFragmentManager
        val t = fm.beginTransaction()
        listOf(GiftBagV2Fragment.newInstance(), ServiceV2Fragment.newInstance(),
            StoreExChangeV2Fragment.newInstance(), ProfileFragment.newInstance()).forEach {
            // After recreation the FragmentManager has already restored each page under its tag,
            // so the restored fragment is reused and the new one is dropped; only pages that are
            // missing get added, hidden.
            val tag = "page" + it.pageId()
            val page = fm.findFragmentByTag(tag) ?: it.also { f -> t.add(R.id.mContainer, f, tag).hide(f) }
            // mPages keeps the order of this list, which is the tab index that mark relies on.
            mPages.add(page as GiftBagSubPageIdeal)
        }
        // commitNow attaches the pages before select or mark touches them.
        t.commitNow()
        val bar = findViewById<LinearLayout>(R.id.mTabBar)
        mPages.forEachIndexed { i, page ->
            val tab = TextView(this)
            tab.gravity = Gravity.CENTER
            tab.setPadding(0, 24, 0, 24)
            tab.setTextColor(ContextCompat.getColor(this, R.color.menu_tab_text))
            tab.setText(page.title())
            tab.setCompoundDrawablesWithIntrinsicBounds(0, page.icon(), 0, 0)
            tab.setOnClickListener {
                // Pages started over the open tab are dropped before another tab shows.
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                select(page.pageId())
            }
            // Inserting at index i keeps the tabs in page order.
            bar.addView(tab, i, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            mTabs.add(tab)
        }
        findViewById<TextView>(R.id.mClose).setOnClickListener { finish() }
        // A fresh start, or a restore with no sub-page on the back stack, shows mPageId; otherwise
        // the restored visibility is kept and only the tabs are marked.
        if (savedInstanceState == null || fm.backStackEntryCount == 0) select(mPageId) else mark()
        mReceiver = GiftBagV2Receiver(this)
        // With LocalBroadcastManager, only broadcasts sent inside this app process through the
        // same manager reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver!!, GiftBagV2Receiver.getIntentFilter())
    }

    private fun select(pageId: Int) {
        mPageId = pageId
        val t = supportFragmentManager.beginTransaction()
        // Exactly the page whose id matches is shown; an id that matches no page hides every page.
        mPages.forEach { if (it.pageId() == pageId) t.show(it as Fragment) else t.hide(it as Fragment) }
        // AllowingStateLoss lets a tab tap that lands after the state is saved go through instead
        // of throwing.
        t.commitNowAllowingStateLoss()
        mark()
    }

    private fun mark() {
        mPages.forEachIndexed { i, page ->
            page.onPageOpenedStatus(page.pageId() == mPageId)
            // A tab's selected state is read back from its page, so it follows whatever the page
            // reports after onPageOpenedStatus.
            mTabs[i].isSelected = page.isPageOpened()
            mTabs[i].setBackgroundResource(if (mTabs[i].isSelected) R.color.menu_tab_selected_bg else R.color.menu_tab_bg)
        }
    }

    override fun onResume() {
        super.onResume()
        // hideSysUI runs on every resume, not just once in onCreate.
        hideSysUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(PAGE_ID, mPageId)
    }

    override fun onDestroy() {
        // The receiver is unregistered before super.onDestroy, and mReceiver is nulled so a second
        // call does nothing.
        mReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        mReceiver = null
        super.onDestroy()
    }
}
