/*
 * Shows the gift-bag page. It lists gift packages fetched from "/package" below a fixed header
 * carrying the title and an optional announcement, plus a banner header filled from
 * "/packageGameBanner". onNetRequest posts the package request, and each of its success, error and
 * failure callbacks then calls getGiftBanner, so the banner request starts only after the package
 * request ends. The banner header is created hidden and made visible only when the banner response
 * has a non-empty list. Tapping an item's get button opens a ReqGiftBagPop popup for that gift and
 * records an analytics event.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.bag

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator

import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.qi.wan.game.qiwan_base.SimpleListFragment
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.qiwan_base.uitl.goneAlphaAnimation
import com.example.qi.wan.game.qiwan_base.uitl.visibleAlphaAnimation
import com.example.qi.wan.game.qiwan_base.widgets.loading_layout.LoadingLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.common_util.AnalyticsEventUtil
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.floating.SevenGioChiXF
import com.example.qiwan.sdk.main.gift_bag.sub_page.GiftBagSubPageIdeal
import com.example.qiwan.sdk.main.gift_bag.sub_page.bag.bean.GiftBagEntity
import com.example.qiwan.sdk.main.gift_bag.sub_page.bag.bean.GiftBannerBeanLs
import com.lxj.xpopup.XPopup

class GiftBagV2Fragment : SimpleListFragment<GiftBagEntity.GiftBagPackage>(),
    GiftBagSubPageIdeal, OnItemChildClickListener {

    private var mHeader: GiftBagFragmentHeader? = null

    /**
     * Starts true and is updated only through onPageOpenedStatus.
     */
    private var onViewOpened = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMSuperBackPressedSupport(false)
        setAlwaysRefresh(false)
        // Load-more is off, so the list shows only what the single "/package" request returns.
        setEnableLoadMore(false)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.main_gift_bag_v2_fragment_fixed_header)
        val mTitle = view.findViewById<TextView>(R.id.mTitle)
        mTitle?.setText(title())

        (mRecyclerView?.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false

        val gameBackground = SevenGioChiSDK.getConfigurator().getGameBackground()
        val mGiftBagBroadHorn = view.findViewById<TextView>(R.id.mGiftBagBroadHorn)
        // True only when gameBackground exists and gamePackageDes is non-null and non-empty. For
        // example, a description of "" gives false, and the announcement fades out.
        val mVisibility = (gameBackground != null) && (!gameBackground.gamePackageDes.isNullOrEmpty()) && gameBackground.gamePackageDes!!.isNotEmpty()
        if (mVisibility) {
            mGiftBagBroadHorn?.text = gameBackground?.gamePackageDes
            mGiftBagBroadHorn.visibleAlphaAnimation()
        }else {
            mGiftBagBroadHorn.goneAlphaAnimation()
        }

        // Only taps on the get button are routed to onItemChildClick.
        mAdapter?.addChildClickViewIds(R.id.sw_gb_item_get)
        mAdapter?.setOnItemChildClickListener(this)
        // Keeps the banner header shown together with the empty view when there are no packages.
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.animationEnable = false

    }


    override fun convertItem(holder: JssBaseViewHolder?, item: GiftBagEntity.GiftBagPackage) {
        // Each row shows the package name and info with the same fixed gift icon.
        holder?.setText(R.id.sw_gb_item_title, item.name)
            ?.setText(R.id.sw_gb_item_info, item.info)
            ?.setImageResource(R.id.sw_gb_item_icon, R.mipmap.main_gift_icon)
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // The header is kept in mHeader so the banner callbacks can toggle it. It starts GONE
        // until a banner response with items arrives, and if mHeader is still null those callbacks
        // do nothing.
        val view = GiftBagFragmentHeader(_mActivity!!)
        mAdapter?.addHeaderView(view)
        view.setBannerVisibility(View.GONE)
        mHeader = view
    }

    override fun getItemLayout(): Int {
        return R.layout.main_gift_bag_fragment_list_item
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // DebouncingUtils.isValid rejects repeated taps on the same view that come too quickly, so
        // one gift does not open several popups.
        if (view.id == R.id.sw_gb_item_get && DebouncingUtils.isValid(view)) {
            // Adapter positions count header rows, so the header count is subtracted to index
            // mData. For example, with one header, position 3 maps to mData[2]. The result is
            // clamped at 0.
            val mGiftId = mData[Math.max(position - (mAdapter?.headerLayoutCount ?: 0), 0)].id
            getGift(mGiftId)
            AnalyticsEventUtil.getInstance().platformPackageEvent(mGiftId)
        }
    }

    private fun getGift(mId: String?) {
        // The popup is built without status bar or navigation bar handling.
        val hasStatusBar = XPopup.Builder(_mActivity).hasStatusBar(false).hasNavigationBar(false)
        // A null gift id is passed to the popup as an empty string.
        hasStatusBar.asCustom(ReqGiftBagPop(_mActivity!!).setGiftId(mId ?: "")).show()
    }

    override fun onNetRequest() {
        RestClient.builder(DataConvert(GiftBagEntity::class.java))
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .url("/package")
            .success(object : ISuccess<GiftBagEntity?> {
                override fun onSuccess(response: GiftBagEntity?) {
                    // A null response or null gift list loads an empty list. The banner request
                    // follows, then the float is updated with the user's yz and vip values, each
                    // defaulting to 0.
                    loadListDate(response?.gift ?: emptyList())
                    getGiftBanner()
                    SevenGioChiXF.instance?.setFloat(response?.let { it.user?.yz } ?: 0, response?.let { it.user?.vip } ?: 0)
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    // The banner is still requested after an error, so the header state is settled
                    // whatever the package request returns.
                    getGiftBanner()
                    // The server message is shown in the loading layout's error state.
                    mLoading?.setErrorText(msg)
                    mLoading?.showError()
                }
            }).failure(object : IFailure {
                override fun onFailure() {
                    getGiftBanner()
                    // On a failure the error state shows the no-network string instead of a server
                    // message.
                    mLoading?.setErrorText(SevenGioChiSDK.getContext().getString(R.string.str_not_network))
                    mLoading?.showError()
                }
            })
            .build()
            .post()
    }

    override fun preEmptyView() {
        // Looks up the LoadingLayout inside the list's empty view and shows its empty state with
        // the no-gift-bag text.
        val findViewById = listEmptyView?.findViewById<LoadingLayout>(R.id.mStateLayout)
        findViewById?.setMEmptyText(SevenGioChiSDK.getContext().getString(R.string.str_not_gift_bag))
        findViewById?.showEmpty()
    }

    override fun getListEmptyView_2(): Int {
        return R.layout.main_gift_bag_v2_sw_list_empty_view
    }

    private fun getGiftBanner() {
        Log.d("getGiftBanner", "onSuccess: ")
        // Sends the same uid and token parameters as the package request.
        RestClient.builder(DataConvert(GiftBannerBeanLs::class.java))
            .url("/packageGameBanner")
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .success(object : ISuccess<GiftBannerBeanLs?> {
                override fun onSuccess(response: GiftBannerBeanLs?) {
                    // A null response or an empty list hides the banner. Otherwise, for example, a
                    // list of 3 makes the header visible and replaces the adapter data with 3
                    // pages.
                    if (response == null || response.list.isNullOrEmpty()) {
                        mHeader?.setBannerVisibility(View.GONE)
                    }else {
                        mHeader?.setBannerVisibility(View.VISIBLE)
                        mHeader?.getAdapter()?.addAll(response.list)
                    }
                }

            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    Log.d("onError", "onError: $msg")
                    // Error and failure both hide the banner, so no empty frame is left above the
                    // list.
                    mHeader?.setBannerVisibility(View.GONE)
                }

            })
            .failure(object : IFailure {
                override fun onFailure() {
                    mHeader?.setBannerVisibility(View.GONE)
                }

            })
            .build()
            .post()
    }

    companion object {
        fun newInstance(): GiftBagV2Fragment {
            // Arguments are an empty bundle, so this page reads no launch parameters.
            val args = Bundle()
            val fragment = GiftBagV2Fragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun icon(): Int {
        return R.drawable.main_gift_floating_gift_bag
    }

    override fun title(): Int {
        // This string is also set on the fixed header's mTitle in onInitView.
        return R.string.gift_floating_gift_bag
    }

    override fun onRootView(): View {
        // requireView throws if the fragment's view does not currently exist.
        return requireView()
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        this.onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onSupportVisible() {
        // After the superclass handles visibility, the change is forwarded to
        // onPageSupportVisible.
        super.onSupportVisible()
        onPageSupportVisible()
    }

    override fun onSupportInvisible() {
        // After the superclass handles the change, it is forwarded to onPageSupportInvisible.
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun pageId(): Int {
        return 1
    }

}
