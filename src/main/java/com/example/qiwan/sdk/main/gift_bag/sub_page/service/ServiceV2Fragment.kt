/*
 * Shows a service list page inside the gift-bag container. It loads the whole list and a banner in
 * one POST to "/serviceMainList", binds each entry to a row with an unread marker, and passes the
 * banner to a list header. A tap is dispatched on the item's string id: it opens a sub-page, or
 * copies the description and then shows a popup or a toast. The container reads and sets the
 * page's open flag and receives its visibility changes through the GiftBagSubPageIdeal methods.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.qi.wan.game.qiwan_base.SimpleListFragment
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.GiftBagSubPageIdeal
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue.IssueFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import com.example.qiwan.sdk.main.util.JumpToThirdApp
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

class ServiceV2Fragment : SimpleListFragment<GiftFloatServiceItemList>(), GiftBagSubPageIdeal {

    companion object {

        private const val TAG = "ServiceV2Fragment"

        fun newInstance(): ServiceV2Fragment {
            val args = Bundle()
            val fragment = ServiceV2Fragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var mHeader: ServiceFragmentHeader? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Load-more and repeated refresh are switched off because onNetRequest returns the full
        // list in one response.
        setEnableLoadMore(false)
        setAlwaysRefresh(false)
        mSuperBackPressedSupport = false
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // The fixed header is added before the title lookup. The lookup is nullable, so a layout
        // without mTitle simply leaves the title unset.
        addFixedHeader(R.layout.main_service_fragment_fixed_header)
        val tvRight: TextView? = view.findViewById(R.id.mTitle)
        tvRight?.setText(title())
    }


    /**
     * Every call is null-safe, so a null holder binds nothing. The mReadIcon visibility follows
     * isOnMessage for each row.
     */
    override fun convertItem(holder: JssBaseViewHolder?, item: GiftFloatServiceItemList) {
        holder?.setText(R.id.mTitle, item.name)
            ?.setText(R.id.mTitleEx, item.description)
            ?.setImageNetUrl(R.id.mLeftIcon, item.images)
            ?.setViewVisible(R.id.mReadIcon, item.isOnMessage)
    }

    /**
     * Each call builds a new header and replaces mHeader, so onHeader always updates the header
     * currently attached to the adapter.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val header = ServiceFragmentHeader(_mActivity)
        mHeader = header
        mAdapter?.addHeaderView(header)
    }

    override fun getItemLayout(): Int = R.layout.main_service_fragment_list_item

    /**
     * On success, the list (possibly null) goes to loadListDate and the banner goes to the header.
     * A server error shows the returned message in the loading view, and a transport failure shows
     * the no-network string.
     */
    override fun onNetRequest() {
        RestClient.builder(DataConvert(GiftFloatServiceList::class.java))
            .url("/serviceMainList")
            .success(object : ISuccess<GiftFloatServiceList> {
                override fun onSuccess(response: GiftFloatServiceList?) {
                    loadListDate(response?.list)
                    onHeader(response)
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    mLoading?.setErrorText(msg)
                    mLoading?.showError()
                    Log.d("IError", "onError: $msg")
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    mLoading?.setErrorText(
                        SevenGioChiSDK.getContext().getString(R.string.str_not_network)
                    )
                    mLoading?.showError()
                }
            })
            .build()
            .post()
    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        super.onItemClick(adapter, view, position)
        Log.d(TAG, "onItemClick: position $position")


        // The item is looked up by data position, but notifyItemChanged needs the adapter row. The
        // header count is therefore added: with one header, position 0 refreshes row 1.
        val item = mAdapter?.getItem(position)
        if (item?.isOnMessage == true) {
            item.message = ""
            mAdapter?.notifyItemChanged(position + adapter.headerLayoutCount)
        }

        // A null item or an id outside "1" to "5" falls to else and does nothing more.
        when (item?.id) {
            "1" -> {
                // The debounce key is unique per id and spans 2000 ms. A second tap on the same
                // entry within 2 seconds is ignored, so two copies of the sub-page are not pushed.
                if (DebouncingUtils.isValid("$TAG-${item.id}", 2000)) {
                    start(MyHistoryFragment.newInstance(item.name))
                }
            }
            "2" -> {
                if (DebouncingUtils.isValid("$TAG-${item.id}", 2000)) {
                    start(IssueFragment.newInstance(item.name))
                }
            }
            "3" -> {
                // The description is copied to the clipboard before the popup appears. When the
                // popup is dismissed, the line jump runs only if the popup's onIntent flag is set.
                // Any exception from the jump is printed and swallowed, so a failed launch does
                // not crash the page.
                val pop = ServiceCopyPop(_mActivity)
                pop.setMTitle(item.name)
                ClipboardUtils.copyText(item.description)
                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView?) {
                            super.onDismiss(popupView)
                            if (pop.onIntent) {
                                try {
                                    JumpToThirdApp.onJumpToLineAdd(item.description)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
                    .asCustom(pop)
                    .show()
            }
            "4" -> {
                // Copies only, with no popup, and confirms with a toast built from the SDK
                // context.
                ClipboardUtils.copyText(item.description)
                ToastView.toastInfo(
                    SevenGioChiSDK.getContext(),
                    SevenGioChiSDK.getContext()
                        .getString(R.string.sw_copy))
            }
            "5" -> {
                // Follows the same flow as id "3", except that dismissal with onIntent set calls
                // onJumpToWechatAdd with the description.
                val pop = ServiceCopyPop(_mActivity)
                pop.setMTitle(item.name)
                ClipboardUtils.copyText(item.description)
                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView?) {
                            super.onDismiss(popupView)
                            if (pop.onIntent) {
                                try {
                                    JumpToThirdApp.onJumpToWechatAdd(item.description)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
                    .asCustom(pop)
                    .show()
            }
            else -> {
                return
            }
        }
    }

    private fun onHeader(response: GiftFloatServiceList?) {
        // The banner is null when the response is null, and it is passed on unchanged.
        mHeader?.onShowImg(response?.banner)
    }

    override fun icon(): Int = R.drawable.main_gift_floating_service
    override fun title(): Int = R.string.gift_floating_service

    /**
     * Starts as true until the container reports a status through onPageOpenedStatus.
     */
    private var onViewOpened: Boolean = true
    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean = onViewOpened

    /**
     * requireView throws if it is called before the view exists or after it is destroyed.
     */
    override fun onRootView(): View = requireView()

    /**
     * Visibility changes are forwarded to the interface's page hooks after the base class handles
     * them.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    /**
     * A fixed identifier that this page reports to the gift-bag container.
     */
    override fun pageId(): Int = 2

}
