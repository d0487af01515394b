/*
 * Shows the user's service work orders as a paged list, fetched by POST from /serviceWorkOrderList
 * ten at a time, and opens a chat page for any tapped order. The shared pageIndex drives
 * everything: each callback checks whether page one is loading to decide between replacing or
 * appending rows and between a full-screen state view or just closing the pull footer. Four paths
 * reload page one: pull-to-refresh, the sticky "To_Refresh" event, the notify callback from
 * MyIssueSendFragment and the state layout's retry. The first load turns off both pull gestures,
 * and a successful or empty first page turns them back on.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.DebouncingUtils
import com.example.qi.wan.game.qiwan_base.JPlayBaseFragment
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.uitl.EventNotify
import com.example.qi.wan.game.qiwan_base.uitl.listview_adapter.CommonListviewAdapter
import com.example.qi.wan.game.qiwan_base.uitl.listview_adapter.ListviewViewHolder
import com.example.qi.wan.game.qiwan_base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.view.SevenGioChiLoadingView
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.view.SevenGioChiSinaRefreshView
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history.bean.MyHistoryBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history.bean.MyHistoryListBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.OnLineFragment
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import java.util.regex.Matcher
import java.util.regex.Pattern

class MyHistoryFragment : JPlayBaseFragment(), View.OnClickListener {
    companion object {
        /**
         * Starting page number. It must stay 1, because isFirstPage compares pageIndex with the
         * literal 1 and not with this constant.
         */
        const val pageIndexPri = 1

        /**
         * The title goes into the arguments bundle so it survives fragment recreation. onCreate
         * reads it back for the nav bar and for the child fragments.
         */
        fun newInstance(mTitle: String): MyHistoryFragment {
            val fragment = MyHistoryFragment()
            fragment.arguments = bundleOf(
                "mTitle" to mTitle
            )
            return fragment
        }
    }

    private var mListView: ListView? = null
    private var mListViewAdapter: CommonListviewAdapter<MyHistoryBean>? = null
    private var mLoading: StateLayout? = null
    private var refreshLayout: TwinklingRefreshLayout? = null

    /**
     * Page number sent as "page". doLoadMore raises it before requesting, and every reload path
     * sets it back to pageIndexPri.
     */
    private var pageIndex = pageIndexPri
    override fun getLayoutId(): Int {
        return com.example.qiwan.sdk.R.layout.main_my_history_fragment
    }


    private var mTitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument falls back to an empty title.
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        refreshLayout = view.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
        mLoading = view.findViewById(R.id.mLoading)
        mListView = view.findViewById(R.id.mListView)

        mListViewAdapter = object : CommonListviewAdapter<MyHistoryBean>(
            _mActivity,
            R.layout.main_my_history_fragment_item_list,
            mutableListOf()
        ) {
            // Every field is null-safe, so a null item binds empty values. The unread badge shows
            // only when onReadNum() is non-empty. The divider is always hidden. The image's third
            // argument is picked by whether state equals "2".
            override fun convert(viewHolder: ListviewViewHolder?, item: MyHistoryBean?, position: Int) {
                viewHolder
                    ?.setText(R.id.orderNumTv, item?.orderNum?.trim()?.toString())
                    ?.setText(R.id.dateTv, item?.date)
                    ?.setText(
                        R.id.descriptionTv,
                        replaceBlank(item?.description)
                    )
                    ?.setText(R.id.stateName, item?.stateName)
                    ?.setText(R.id.unReading, item?.onReadNum())
                    ?.setVisible(R.id.unReading, item != null && !item?.onReadNum().isNullOrEmpty())
                    ?.setVisible(R.id.mLine,false)
                    ?.setImageByUrl(R.id.mUserAvatar,item?.avatarImages ?:"",if(item?.state=="2") R.mipmap.main_service_icon_true else R.mipmap.main_service_icon_false)
            }
        }
        mListView?.adapter = mListViewAdapter
        mListView?.setOnItemClickListener { _, view, position, _ ->
            val item = mListViewAdapter?.getItem(position)
            enterMsg(item, view)
        }
        mLoading?.setNoBackground(true)
        // Retry reruns the whole first-load sequence, including the loading view and the gesture
        // lock.
        mLoading?.setMRetryAction {
            onFirstLoading()
        }
        view.findViewById<TextView>(com.example.qiwan.sdk.R.id.mNavBack)?.setText(mTitle)
        intArrayOf(
            com.example.qiwan.sdk.R.id.mNavBack,
            com.example.qiwan.sdk.R.id.history_hand_over
        ).forEach {
            view.findViewById<View>(it).setOnClickListener(this)
        }
        // Observed as sticky, so a To_Refresh event reloads page one through doRefresh.
        EventNotify.getInstance().with("To_Refresh").observerSticky(this, true) {
            doRefresh()
        }

        refreshLayout?.setHeaderView(SevenGioChiSinaRefreshView(_mActivity))
        refreshLayout?.setBottomView(SevenGioChiLoadingView(_mActivity))
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                doRefresh()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                doLoadMore()
            }
        })
        onFirstLoading()
    }

    private fun doLoadMore() {
        // Example: after page 1 is shown, this requests page 2, and onDataFill appends its rows.
        pageIndex++
        getWorkOrderList()
    }

    private fun doRefresh() {
        pageIndex = pageIndexPri
        getWorkOrderList()
    }

    // Strips all whitespace from the text
    fun replaceBlank(str: String?): String {
        return if (str == null) {
            ""
        } else {
            // Since \s* also matches empty runs, replaceAll deletes every whitespace character, so
            // "a b\nc" becomes "abc".
            val p: Pattern = Pattern.compile("\\s*|\t|\r|\n")
            val m: Matcher = p.matcher(str)
            val s: String = m.replaceAll("")
            s
        }
    }

    private fun enterMsg(item: MyHistoryBean?, view: View) {
        // Debouncing stops rapid taps from pushing several chat pages.
        if (DebouncingUtils.isValid(view)) {
            // An item without a work id opens the chat page with an empty id.
            val wordId = item?.work_id ?: ""
            start(OnLineFragment.newInstance(mTitle, wordId))
        }
    }

    private fun onFirstLoading() {
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        // Gestures stay off until a response arrives. handingList re-enables both after a
        // non-empty first page, and onEmpty re-enables refresh only.
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setEnableRefresh(false)
        getWorkOrderList()
    }

    /**
     * All three callbacks read pageIndex to decide how to update the UI, so pageIndex must already
     * hold the requested page before this is called.
     */
    private fun getWorkOrderList() {
        RestClient.builder(DataConvert<MyHistoryListBean>(MyHistoryListBean::class.java))
            .params("pagesize", 10)
            .params("page", pageIndex)
            .url("/serviceWorkOrderList")
            .success(object : ISuccess<MyHistoryListBean> {
                override fun onSuccess(response: MyHistoryListBean?) {
                    handingList(response)
                }
            }).error(object : IError {
                override fun onError(code: Int, msg: String) {
                    // A page-one error replaces the list with the error view, whose retry reloads.
                    // A later page only closes the footer and stops further load-more.
                    if (isFirstPage()) {
                        mLoading?.setErrorText(msg)
                        mLoading?.showError()
                        refreshLayout?.finishRefreshing()
                    } else {
                        refreshLayout?.finishLoadmore()
                        refreshLayout?.setEnableLoadmore(false)
                    }
                    Log.d("IError", "onError: $msg")
                }
            }).failure(object : IFailure {
                override fun onFailure() {
                    if (isFirstPage()) {
                        mLoading?.let {
                            // A transport failure shows the no-network string instead of a server
                            // message.
                            val string = SevenGioChiSDK.getContext()
                                .getString(com.example.qiwan.sdk.R.string.str_not_network)
                            it.setErrorTextEx(string)
                        }
                        mLoading?.showError()
                        refreshLayout?.finishRefreshing()
                    } else {
                        refreshLayout?.finishLoadmore()
                        refreshLayout?.setEnableLoadmore(false)
                    }

                }
            }).build().post()
    }

    private fun handingList(response: MyHistoryListBean?) {
        // The test is true only when the list is present and non-empty. A null response or a null
        // list goes to onEmpty just like an empty one.
        if (response?.list?.isEmpty() == false) {
            mLoading?.showContent()
            onDataFill(response)
            if (isFirstPage()) {
                refreshLayout?.finishRefreshing()
                // Load-more is first enabled here, once page one has rows.
                refreshLayout?.setEnableLoadmore(true)
                refreshLayout?.setEnableRefresh(true)
            } else {
                refreshLayout?.finishLoadmore()
            }
        } else {
            onEmpty()
        }
    }

    private fun onDataFill(response: MyHistoryListBean?) {
        if (isFirstPage()) {
            // Page one replaces all rows so a refresh drops stale orders, and later pages are
            // appended.
            mListViewAdapter?.replace(response?.list ?: listOf())
        } else {
            mListViewAdapter?.addAll(response?.list ?: listOf())

        }
    }

    /**
     * An empty first page shows the empty state with refresh still allowed. An empty later page
     * marks the end of the data, so load-more is turned off.
     */
    private fun onEmpty() {
        if (isFirstPage()) {
            mLoading?.setNoBackground(true)
            mLoading?.showEmpty()
            refreshLayout?.finishRefreshing()
            refreshLayout?.setEnableLoadmore(false)
            refreshLayout?.setEnableRefresh(true)
        } else {
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableRefresh(true)
            refreshLayout?.setEnableLoadmore(false)

        }
    }

    private fun isFirstPage(): Boolean {
        // Compares with 1 directly, matching pageIndexPri's current value.
        return pageIndex == 1
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
            R.id.history_hand_over -> {
                if (DebouncingUtils.isValid(v)) {
                    val moniImg = MyIssueSendFragment.newInstance(mTitle)
                    // After the new issue is sent, this callback reloads page one so the new order
                    // appears at the top of the list.
                    moniImg.setOnNotify {
                        doRefresh()
                    }
                    start(moniImg)
                }

            }
        }
    }

}
