/*
 * Hosts the exchange content panel as one gift-bag sub page with page id 3 and its own icon and
 * title. onInitView builds a StoreExChangeV3ContentViewHolder inside mRootContainer and sends the
 * holder's apply-order text to the main_apply_order button. It then registers the holder with the
 * panel and passes this fragment as the root-view proxy. Tapping that button opens ChargeFragment,
 * and every time the fragment becomes visible the holder's onFirstLoading is called.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.example.qi.wan.game.qiwan_base.JPlayBaseFragment
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ContentViewProxy
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.GiftBagSubPageIdeal
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.viewholder.StoreExChangeV3ContentViewHolder

class StoreExChangeV2Fragment : JPlayBaseFragment(), GiftBagSubPageIdeal, ContentViewProxy {
    private var mRootContainer: ViewHolderPanelView? = null
    private var mMainApplyOrder: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passes false to the base class's back-press support switch for this page.
        setMSuperBackPressedSupport(false)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<TextView>(R.id.mTitle)?.setText(title())
        mRootContainer = view.findViewById(R.id.mRootContainer)
        mMainApplyOrder = view.findViewById(R.id.main_apply_order)
        mRootContainer?.let {
            // The holder is created only when the container view exists; otherwise mViewHolder
            // stays null and the safe calls below are skipped.
            mViewHolder = StoreExChangeV3ContentViewHolder(_mActivity as Context, it as ViewGroup)
        }
        // The holder sends its text through this lambda, which sets it on the apply-order button.
        mViewHolder?.mApplyOrderText = {
            mMainApplyOrder?.setText(it)
        }
        mViewHolder?.let {
            mRootContainer?.addViewHolder(this, it as AbsViewHolder)
        }
        mMainApplyOrder?.setOnClickListener {
            // DebouncingUtils ignores taps that repeat in quick succession, so a double tap starts
            // only one ChargeFragment.
            if (DebouncingUtils.isValid(it)) {
                start(ChargeFragment.newInstance())
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.main_store_exchange_v2_fragment_layout

    override fun pageId(): Int = 3

    override fun icon(): Int = R.drawable.main_gift_floating_charge

    override fun title(): Int = R.string.gift_floating_charge


    override fun onRootView(): View {
        return requireView()
    }

    private var mViewHolder: StoreExChangeV3ContentViewHolder? = null
    /**
     * onPageOpenedStatus stores this flag and isPageOpened reads it back; it stays false until the
     * first call.
     */
    private var onViewOpened: Boolean = false


    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean = onViewOpened

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        // Runs on every change to visible, not only the first, so the holder is asked to load each
        // time.
        mViewHolder?.onFirstLoading()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    companion object {
        fun newInstance(): StoreExChangeV2Fragment {
            val args = Bundle()
            val fragment = StoreExChangeV2Fragment()
            // The bundle is empty because the fragment reads no arguments.
            fragment.arguments = args
            return fragment
        }
    }
}
