/*
 * Shows the messages of one online service chat in a list and keeps a header card in two copies:
 * one pinned above the list, one scrolling as the adapter header. State passes between the two
 * copies as the list scrolls. Loading starts in onNetRequest, which tries the local cache first
 * and otherwise asks DataRepository for history. The repository then feeds results back through
 * the DataRepositoryCallback overrides, which add items to the adapter and keep the list scrolled.
 * mHelper and the setters that forward to the repository should be called before onInitView,
 * because that method reads them when it wires listeners.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.effective.android.panel.PanelSwitchHelper
import com.example.qi.wan.game.qiwan_base.MultiListFragment
import com.example.qi.wan.game.qiwan_base.multi.basic.JssBaseItemProvider
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.util.DataRepositoryCallback
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean.ChatAddBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMoreMsgProvider
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgEmjProvider
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgImgProvider
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgProvider
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgVideoProvider
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgImgProvider
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgProvider
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgVideoProvider
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.util.DataRepository
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.util.OnLineMsgListTouchListener
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.view.OnLineMsgListHeaderTwo

/**
 * Generic list fragment whose items are OnLineMsgBean rows, drawn by the providers returned from
 * listItemProviderList.
 */
class OnLineMsgListFragment : MultiListFragment<OnLineMsgBean, JssBaseItemProvider<OnLineMsgBean, JssBaseViewHolder>>(),
    DataRepositoryCallback {
    /**
     * One repository per fragment; it is linked back to this fragment in onInitView and released
     * in onDestroy.
     */
    private val mRepository = DataRepository()
    /**
     * Pinned copy of the header, added to mContent above the list.
     */
    private var mHeaderFixTwo: OnLineMsgListHeaderTwo? = null
    private var mHeaderScrollTwo: OnLineMsgListHeaderTwo? = null

    /**
     * Read only once, when onInitView builds the touch listener, so assigning it later does not
     * reach that listener.
     */
    var mHelper: PanelSwitchHelper? = null

    /**
     * onDestroy passes null here to detach the listener from the repository.
     */
    fun setOnUnfilledHeight(mUnfilledHeight: UnfilledHeight?) {
        mRepository.setMUnfilledHeight(mUnfilledHeight)
    }

    fun setServiceWorkOrderChatInfo(mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo?) {
        mRepository.setMServiceWorkOrderChatInfo(mServiceWorkOrderChatInfo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Flags for the base list: load-more is off, and refresh is always allowed because pulling
        // down fetches history instead of a next page.
        isMSuperBackPressedSupport = false
        isAddDividerItemDecoration = false
        isEnableLoadMore = false
        isAlwaysRefresh = true
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(R.color.color_F2BD56_04)
        mSwipeRefreshLayout?.setColorSchemeResources(R.color.j_line, R.color.j_line, R.color.j_line)
        mSwipeRefreshLayout?.elevation = 0f
        Log.d(TAG, "onInitView: ")
        mHeaderFixTwo = OnLineMsgListHeaderTwo(_mActivity as Context)
        mHeaderFixTwo?.onFixed()
        mContent?.addView(mHeaderFixTwo)
        mContent?.visibility = View.VISIBLE
        // Left, top and right padding are 16dp and bottom padding is 0; with clipToPadding off,
        // rows can scroll through the top padding instead of being cut off at it.
        mRecyclerView?.setPadding(SizeUtils.dp2px(16f), SizeUtils.dp2px(16f), SizeUtils.dp2px(16f), 0)
        mRecyclerView?.clipToPadding = false
        mRecyclerView?.overScrollMode = View.OVER_SCROLL_NEVER

        mRecyclerView?.addOnItemTouchListener(OnLineMsgListTouchListener(mHelper))
        mAdapter?.setOnItemChildClickListener(null)

        // After each scroll, reports the empty space below the last laid-out child: height 1000,
        // paddingBottom 0 and last bottom 700 give 300. The value is negative when the last row
        // runs past the edge.
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                exChanged()
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val childCount = recyclerView.childCount
                    if (childCount > 0) {
                        val view = recyclerView.getChildAt(childCount - 1)
                        val viewBottom = view.bottom
                        val height = recyclerView.height - recyclerView.paddingBottom
                        val unfilledHeight = height - viewBottom
                        mRepository.getMUnfilledHeight()?.setUnfilledHeight(unfilledHeight)
                    }
                }
            }
        })
        // The repository must have its fragment and callback before any request; onUpData only
        // refreshes the headers if info is already set.
        mRepository.withFragment(this)
        mRepository.setRepositoryCallback(this)
        onUpData()
    }

    /**
     * Estimates the scroll offset as if every row were as tall as the first visible one. For
     * example, with first 0, height 400, top -150 and exHeight 200, scrollY is 150, which is below
     * 400 - 200 = 200, so the scrolling header keeps the state. From 200 on, the pinned header
     * takes it. The cast requires a LinearLayoutManager. With no visible item, height and top fall
     * back to 0 and the pinned header wins.
     */
    private fun exChanged() {
        val layoutManager = mRecyclerView?.layoutManager as LinearLayoutManager
        val first = layoutManager.findFirstVisibleItemPosition()
        val view = layoutManager.findViewByPosition(first)
        val itemHeight = view?.height ?: 0
        val top = view?.top ?: 0
        val scrollY = (first * itemHeight) - top

        val exHeight = mHeaderScrollTwo?.contentFraHeight() ?: 0
        if (scrollY >= itemHeight - exHeight) {
            mHeaderFixTwo?.upDataState(mHeaderScrollTwo)
        } else {
            mHeaderScrollTwo?.upDataState(mHeaderFixTwo)
        }
    }

    fun scrollToBottom() {
        val manager = mRecyclerView?.layoutManager
        if (manager is LinearLayoutManager) {
            // Header rows precede mData in adapter positions, so the last position is the data
            // size plus the header count, minus one.
            val count = mData.size + (mAdapter?.headerLayoutCount ?: 0)
            if (count > 0) {
                manager.scrollToPosition(count - 1)
            }
        }
    }

    companion object {
        fun newInstance(): OnLineMsgListFragment {
            val args = Bundle()
            val fragment = OnLineMsgListFragment()
            fragment.arguments = args
            return fragment
        }

        private const val TAG = "OnLineMsgListFragment"
    }

    /**
     * Pull-to-refresh resets paging and asks for history with true; the first load passes false.
     */
    override fun onRefresh() {
        mFirstRequest = false
        val module = mAdapter?.loadMoreModule
        module?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        onRefreshNetRequest()
    }

    private fun onRefreshNetRequest() {
        mRepository.getHistoryFromService(true)
    }

    override fun onNetRequest() {
        Log.d(TAG, "onNetRequest: ")
        try {
            // Cached messages are shown at once and then the repository starts polling. An empty
            // cache, or any exception here, falls back to a history request.
            mRepository.getCacheFromLocal() { localCacheList ->
                if (localCacheList.isNotEmpty()) {
                    chatList(localCacheList)
                    mRepository.chatLsLooperFormService()
                } else {
                    mRepository.getHistoryFromService(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mRepository.getHistoryFromService(false)
        }
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // The scrolling header becomes adapter position 0; exChanged and scrollToBottom depend on
        // this header offset.
        mHeaderScrollTwo = OnLineMsgListHeaderTwo(_mActivity as Context)
        mAdapter?.addHeaderView(mHeaderScrollTwo!!)
    }

    override fun listItemProviderList(): List<JssBaseItemProvider<OnLineMsgBean, JssBaseViewHolder>> {
        // All eight providers are registered together; a row with no matching provider cannot be
        // drawn.
        return listOf(
            UserMsgProvider(), UserMsgImgProvider(), ServiceMsgProvider(), ServiceMoreMsgProvider(),
            ServiceMsgImgProvider(), UserMsgVideoProvider(),
            ServiceMsgVideoProvider(),  ServiceMsgEmjProvider()
        )
    }

    override fun onDestroy() {
        // The repository receives the current rows before the base class tears down.
        mRepository.onDestroy(mData)
        super.onDestroy()
        setOnUnfilledHeight(null)
        mHelper = null
    }

    fun setWorkId(workId: String) {
        mRepository.setWorkId(workId)
    }

    fun getChatInfo(): OnLineBean? {
        return mRepository.getInfo()
    }

    fun onUpData() {
        // Does nothing until the repository holds chat info.
        if (mRepository.getInfo() != null) {
            mHeaderScrollTwo?.upData(mRepository.getInfo())
            mHeaderFixTwo?.upData(mRepository.getInfo())
        }
    }

    fun addChatModel(list: List<ChatAddBean>?) {
        // The repository converts the added beans into rows; the list always jumps to the end
        // afterwards.
        mAdapter?.addData(mRepository.addChatLs(list))
        scrollToBottom()
    }

    /**
     * Lets the repository see the newest loaded chat, or null when the list is empty.
     */
    override fun getLastChat(): ChatListBean? {
        if (mData.isEmpty()) return null
        return mData.last().mChatModel
    }

    /**
     * Gives the oldest loaded chat, for example as the anchor for fetching earlier history.
     */
    override fun getFirstChat(): ChatListBean? {
        if (mData.isEmpty()) return null
        return mData.first().mChatModel
    }

    /**
     * An empty result ends the refresh spinner instead of loading; both paths then scroll to the
     * end.
     */
    override fun chatList(ls: List<OnLineMsgBean>) {
        Log.d(TAG, "chatList: $ls")
        if (ls.isNotEmpty()) {
            loadListDate(ls)
        } else {
            onEndUp()
        }
        scrollToBottom()
    }

    /**
     * Older messages go to the top. With 1 header and 5 new rows, position 6 is the row that was
     * first before, so the view stays on it. The list then eases up 32dp to show part of the new
     * block. onEndUp runs in both branches.
     */
    override fun chatFormer(ls: List<OnLineMsgBean>) {
        if (mData.isNullOrEmpty()) {
            chatList(ls)
        } else {
            mAdapter?.addData(0, ls)
            mRecyclerView?.scrollToPosition((mAdapter?.headerLayoutCount ?: 0) + ls.size)
            mRecyclerView?.smoothScrollBy(0, -SizeUtils.dp2px(32f))
        }
        onEndUp()
    }

    override fun chatListLooper(ls: List<OnLineMsgBean>) {
        if (mData.isNullOrEmpty()) {
            chatList(ls)
        } else {
            // Checked before adding, so the list follows new messages only if the user was already
            // at the bottom and not reading older ones.
            val scrollAtEnd = mRecyclerView?.canScrollVertically(1) == false

            mAdapter?.addData(ls)

            if (scrollAtEnd) {
                scrollToBottom()
            }
        }
    }

    /**
     * Collects unread chats whose isOnUserId flag is set, so the repository can report them as
     * read.
     */
    override fun getChatListUnRead(): List<ChatListBean> {
        val list = mutableListOf<ChatListBean>()
        for (onLineMsgBean in mData) {
            val mChatModel = onLineMsgBean.mChatModel
            if (mChatModel?.isOnUserId == true && mChatModel.isUnRead) {
                list.add(mChatModel)
            }
        }
        return list
    }

    /**
     * Maps chatId to read content; each entry scans every row, and matching rows are marked read
     * and redrawn at their uiPos, or at 0 when uiPos is null.
     */
    override fun refreshReadList(map: Map<String, String>) {
        for (entry in map.entries) {
            for (onLineMsgBean in mData) {
                val mChatModel = onLineMsgBean.mChatModel
                if (entry.key == mChatModel?.chatId ?: "") {
                    mChatModel?.isRead = "1"
                    mChatModel?.readContent = entry.value
                    mAdapter?.notifyItemChanged(mChatModel?.uiPos ?: 0)
                }
            }
        }
    }


    /**
     * Forwards to the repository; any result comes back through the callback methods.
     */
    fun getServiceWorkOrderChatInfo() {
        mRepository.getServiceWorkOrderChatInfo()
    }
}
