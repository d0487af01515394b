/*
 * A base fragment for paged lists with several item types, pull-to-refresh, load-more and a
 * loading, empty or error state. onInitView sets up the RecyclerView, builds the adapter from the
 * subclass's item providers, registers this class as click, refresh and load-more listener, and
 * prepares a hidden empty view. The first request starts in onInitView or in lazyInit, depending
 * on isLazyLoading. Subclasses implement onNetRequest and hand each page to loadListDate, which
 * fails, empties, replaces or appends depending on pageIndex, then calls onEndUp. onLoadMore
 * increments pageIndex and onRefresh resets it, so every reply is judged against that shared
 * counter.
 */
package com.example.qi.wan.game.qiwan_base

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.NetworkUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals
import com.example.qi.wan.game.qiwan_base.multi.JssBaseMultiAdapter
import com.example.qi.wan.game.qiwan_base.multi.JssBaseMultiProviders
import com.example.qi.wan.game.qiwan_base.multi.JssNewMultiItemEntity
import com.example.qi.wan.game.qiwan_base.multi.basic.JssBaseItemProvider
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.qiwan_base.widgets.loading_layout.LoadingLayout
import com.example.qi.wan.game.qiwan_base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.R

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
abstract class MultiListFragment<T : JssNewMultiItemEntity, P : JssBaseItemProvider<T, JssBaseViewHolder>> : JPlayBaseFragment(), OnItemClickListener, OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Lazy lookups run on first access and keep their result, so reading them before the
     * fragment's view exists caches null for good.
     */
    protected open val headerFixed: LinearLayout? by lazy { view?.findViewById<LinearLayout>(R.id.header) }
    protected open val mContent: FrameLayout? by lazy { view?.findViewById<FrameLayout>(R.id.content_frame) }
    private val footerFixed: LinearLayout? by lazy { view?.findViewById<LinearLayout>(R.id.footer) }
    private val mBag: FrameLayout? by lazy { view?.findViewById<FrameLayout>(R.id.mBag) }


    /**
     * The same list instance is handed to the adapter in createAdapter, so loadListDate can fill
     * it directly and then only needs notifyDataSetChanged.
     */
    protected open val mData = mutableListOf<T>()
    protected open var mAdapter: JssBaseMultiAdapter<T, P>? = null
    protected open val mSwipeRefreshLayout: SwipeRefreshLayout? by lazy { view?.findViewById<SwipeRefreshLayout?>(R.id.mSwipeRefreshLayout) }
    protected open val mRecyclerView: RecyclerView? by lazy { view?.findViewById<RecyclerView?>(R.id.mRecyclerView) }
    protected open var isAddDividerItemDecoration = true
    private var mInitView: Boolean = false
    //为 true 时首次请求放到 lazyInit 中发起
    var isLazyLoading = true

    protected open var isEnableLoadMore = true
    //第一次请求
    protected open var mFirstRequest = true

    /**
     * isFirstPage compares pageIndex with this value: a reply at page 1 replaces the list, while
     * any later page is appended.
     */
    protected val mPrimaryPageIndex: Int = 1

    protected open var mLoading: LoadingLayout? = null

    /**
     * 下拉获取  每次都需要刷新吗
     */
    protected open var isAlwaysRefresh = true
    protected var pageIndex = mPrimaryPageIndex//页码

    override fun getLayoutId() = R.layout.f_base_simple_list_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        mLoading = view.findViewById(R.id.mLoading)
        mRecyclerView?.layoutManager = getLayoutManager()

        if (isAddDividerItemDecoration) {
            val itemDecoration = addItemDecoration()
            val count = mRecyclerView?.itemDecorationCount ?: 0
            if (count > 0) {
                for (i in 0 until count) {
                    mRecyclerView?.removeItemDecorationAt(i)
                }
            }
            mRecyclerView?.addItemDecoration(itemDecoration)
        }
        mRecyclerView?.setHasFixedSize(true)
        // addHeaderAndFooterInList runs only after mAdapter exists, so overrides can attach header
        // and footer views to it.
        mAdapter = createAdapter()
        addHeaderAndFooterInList()
        // With these flags, headers and footers stay visible while the empty or error view is
        // shown.
        mAdapter?.footerWithEmptyEnable = true
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.headerViewAsFlow = true
        mAdapter?.footerViewAsFlow = true
        mAdapter?.attachFragment(this@MultiListFragment)
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnItemClickListener(this)

        if (isEnableLoadMore) {
            mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)
        }

        // The listener is registered only when load-more is enabled, but the module's flag is set
        // either way.
        mAdapter?.loadMoreModule?.isEnableLoadMore = isEnableLoadMore

        mAdapter?.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)

        mSwipeRefreshLayout?.elevation = 0f
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(android.R.color.white)
        mSwipeRefreshLayout?.setColorSchemeColors(ContextCompat.getColor(SevenWAppGlobals.getContext(), R.color.f_base_primary_color))
        mSwipeRefreshLayout?.setOnRefreshListener(this)
        // This hook runs before the empty view is made and before isLazyLoading is checked, so an
        // override can set isLazyLoading to false and have the first request sent right below.
        onInitView(savedInstanceState)

        // Inflated against the root for layout parameters but not attached to it; the adapter
        // shows it only after onEmpty or onFailed sets isUseEmpty on the first page.
        listEmptyView = LayoutInflater.from(_mActivity).inflate(R.layout.f_base_list_empty_view, view as ViewGroup, false) as ViewGroup
        mAdapter?.setEmptyView(listEmptyView!!)
        mAdapter?.isUseEmpty = false
        if (!isLazyLoading) {
            onFirstRequest()
        }

    }


    /**
     * 空布局view
     */
    protected open var listEmptyView: ViewGroup? = null

    override fun lazyInit() {
        super.lazyInit()
        // This check is the opposite of the one in onInitView, so only one of the two paths starts
        // the first request.
        if (isLazyLoading) {
            onFirstRequest()
        }
    }

    /**
     * Refresh and load-more are switched off during the first load so no second request can start
     * alongside it; the retry listener reruns this whole method and shows the loading state again.
     */
    private fun onFirstRequest() {
        mLoading?.showLoading()
        mSwipeRefreshLayout?.isEnabled = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        mLoading?.setRetryListener { onFirstRequest() }
        onNetRequest()
    }


    protected open fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity)
    }

    abstract fun listItemProviderList(): List<P>

    protected open fun onInitView(savedInstanceState: Bundle?) {}


    protected open fun addHeaderAndFooterInList() {}


    /**
     * An anonymous adapter over mData whose item providers come from listItemProviderList.
     */
    protected open fun createAdapter(): JssBaseMultiAdapter<T, P> {


        return object : JssBaseMultiAdapter<T, P>(object : JssBaseMultiProviders<T, P> {
            override fun listItemProvider(): List<P> = listItemProviderList()
        }, mData) {

        }
    }

    abstract fun onNetRequest()


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

    }


    protected open fun addItemDecoration(): RecyclerView.ItemDecoration {
        return DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL)
    }


    /**
     * 添加一个头部view到指定位置
     *
     * @param layoutId 自定义头部view  R.layout.header
     */
    protected fun addFixedHeader(layoutId: Int) {

        // When headerFixed is null the layout is inflated but attached to nothing; the same holds
        // for the other three fixed containers.
        LayoutInflater.from(_mActivity).inflate(layoutId, headerFixed, true)
    }

    /**
     * 添加一个view到指定位置
     *
     * @param layoutId 自定义内容view
     */
    protected fun addFixedContent(layoutId: Int) {

        LayoutInflater.from(_mActivity).inflate(layoutId, mContent, true)
    }

    /**
     * @param layoutId 自定义底部view
     */
    protected fun addFixedFoot(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, footerFixed, true)
    }

    /**
     * @param layoutId 自定义背景布局
     */
    protected fun addBagLayout(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mBag, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.clears()
        mAdapter?.detachFragment()
    }

    /**
     * Refresh is disabled while a page loads, and pageIndex is raised before onNetRequest so the
     * subclass requests the next page, e.g. 2 after 1.
     */
    override fun onLoadMore() {
        mFirstRequest = false
        mSwipeRefreshLayout?.isEnabled = false
        pageIndex++
        onNetRequest()
    }

    /**
     * Resetting pageIndex before the request makes loadListDate treat the reply as the first page,
     * and load-more is disabled so it cannot move pageIndex while refreshing.
     */
    override fun onRefresh() {
        mFirstRequest = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        mAdapter?.clears()
        onNetRequest()
    }

    /**
     * null goes to onFailed and an empty collection to onEmpty. Otherwise, on page 1 mData is
     * replaced; on a later page, say 3, the items are appended and the load-more spinner is
     * completed. onEndUp runs in every case.
     */
    protected open fun loadListDate(ls: Collection<T>?) {
        Log.d(TAG, "loadListDate: $ls")
        Log.d(TAG, "loadListDate: ${mLoading == null}")
        when {
            ls == null -> onFailed()
            ls.isEmpty() -> onEmpty()
            else -> if (isFirstPage()) {
                mData.clear()
                mData.addAll(ls)
                mAdapter?.notifyDataSetChanged()
            } else {
                mAdapter?.addData(ls)
                mAdapter?.loadMoreModule?.loadMoreComplete()
            }
        }
        onEndUp()
    }

    /**
     * 结束更新
     */
    protected fun onEndUp() {
        // Hides the loading layer, stops any refresh spinner and re-enables pull-to-refresh only
        // when isAlwaysRefresh is true.
        mLoading?.showContent()
        if (mSwipeRefreshLayout?.isRefreshing == true) {
            mSwipeRefreshLayout?.isRefreshing = false
        }
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
    }

    protected fun onEmpty() {
        // An empty first page shows the empty state, while an empty later page ends load-more with
        // loadMoreEnd(false).
        if (isFirstPage()) {
            preEmptyView()
            mAdapter?.isUseEmpty = true
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }


    /**
     * 适配空布局
     */
    private fun preEmptyView() {
        val mStateLayout = listEmptyView?.findViewById<StateLayout>(R.id.mStateLayout)

        mStateLayout?.isNoBackground = true
        mStateLayout?.emptyText = SevenWAppGlobals.getContext().getString(R.string.f_base_no_msg)
        mStateLayout?.showEmpty()
    }

    protected fun isFirstPage(): Boolean {
        return pageIndex == mPrimaryPageIndex
    }

    protected open fun onFailed(str: String? = null) {
        // Same split as onEmpty: a failed later page ends load-more rather than showing the error
        // view.
        if (isFirstPage()) {
            preFailedView(str)
            mAdapter?.isUseEmpty = true
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    /**
     * @param str 错误提醒
     */
    protected open fun preFailedView(str: String? = null) {
        val mStateLayout = listEmptyView?.findViewById<StateLayout>(R.id.mStateLayout)
        mStateLayout?.isNoBackground = true
        //没有网络
        if (!NetworkUtils.isConnected()) {
            mStateLayout?.setErrorTextEx(SevenWAppGlobals.getContext().getString(R.string.f_base_str_not_network))
            mStateLayout?.showError()
            return
        } else {
            mStateLayout?.setErrorTextEx(str ?: SevenWAppGlobals.getContext().getString(R.string.f_base_no_msg))
            mStateLayout?.showError()
            return
        }
    }

    companion object {
        private const val TAG = "MultiListFragment"
    }
}
