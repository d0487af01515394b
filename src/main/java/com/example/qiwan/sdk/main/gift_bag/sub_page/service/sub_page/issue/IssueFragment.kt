/*
 * Shows a paged list of service questions loaded by POST from /serviceQuestionList, with a search
 * box that lays matching results over the list and a header of previously picked search results.
 * Each text change runs showPop. It drops the previous IssueSearchHolder, then either hides the
 * overlay content (empty text) or builds a new holder in the panel. Picking a result adds it to
 * the header, opens IssueDetailFragment with a debounce per question id, clears the text and hides
 * the overlay. Back presses and the ContentViewProxy removals close the newest holder in the panel
 * first.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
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
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ContentViewProxy
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue.bean.IssueBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue.bean.IssueBeanList

/**
 * 问题列表页面
 */
class IssueFragment : SimpleListFragment<IssueBean>(), View.OnClickListener,
    ContentViewProxy {
    /**
     * Filled in onCreate from the "mTitle" argument and shown as the nav-back text.
     */
    private var mTitle: String = ""
    /**
     * Created in addHeaderAndFooterInList; showPop feeds it every clicked search result through
     * addTag.
     */
    private var mHeader: IssueFragmentListHeaderView? = null
    private var mIssueSearchHolder: IssueSearchHolder? = null
    /**
     * Container that search holders are added to and removed from. showPop dereferences it with
     * !!, so it must already have been found in onInitView.
     */
    private var mPanelView: ViewHolderPanelView? = null
    private var mSearch: EditText? = null//搜索框
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Elvis fallback turns a missing arguments bundle into an empty title.
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addBagLayout(R.layout.main_bg_layout)
        addFixedHeader(R.layout.main_issue_fragment_header)
        addFixedContent(R.layout.main_issue_fragment_content)
        headerFixed?.findViewById<TextView>(R.id.mNavBack)?.text = mTitle
        mPanelView = mContent?.findViewById(R.id.mContainer)
        // Only mNavBack is wired here; onClick pops the fragment for that id.
        intArrayOf(R.id.mNavBack).forEach {
            view?.findViewById<View>(it)?.setOnClickListener(this)
        }
        mSearch = view?.findViewById(R.id.mSearchTv)
        // Every text change fires showPop, including the setText("") done after a result is
        // clicked.
        mSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                showPop()
            }

        })
    }

    private fun showPop() {
        // Removing the old holder first means each keystroke replaces the overlay instead of
        // stacking a new one on it.
        mIssueSearchHolder?.removeFromParent()
        val tag = mSearch?.text?.toString() ?: ""
        if (tag.isEmpty()) {
            mContent?.let {
                it.goneAlphaAnimation()
            }
            return
        }
        mContent?.let {
            it.visibleAlphaAnimation()
        }
        // Pull-to-refresh stays disabled while searching; only removeAllFromParent sets it back to
        // isAlwaysRefresh.
        mSwipeRefreshLayout?.isEnabled = false
        mIssueSearchHolder = IssueSearchHolder(_mActivity, mPanelView!!)
            .setSearchText(tag)
            .setItemClickListener {
                hideSoftInput()
                mHeader?.addTag(it)
                // The key "IssueFragment-<id>" lets the same question open at most once per 2000
                // ms. A null item is still passed to addTag, which ignores it.
                if (DebouncingUtils.isValid(
                        "IssueFragment-${it?.question_id}",
                        2000
                    ) && it != null
                ) {
                    start(IssueDetailFragment.newInstance(it.question_id))
                }
                // This setText fires afterTextChanged again, which removes the holder and hides
                // the content through the empty-text branch.
                mSearch?.setText("")
                mContent?.let {
                    it.goneAlphaAnimation()
                }
            }
        mIssueSearchHolder?.addToParent(this)
    }

    /**
     * If the panel holds a view holder, back closes the newest one through its proxy and consumes
     * the event; otherwise normal back handling runs.
     */
    override fun onBackPressedSupport(): Boolean {
        val lastViewHolderContentView: ViewHolderContentView? =
            mPanelView?.lastViewHolderContentView
        if (lastViewHolderContentView != null) {
            lastViewHolderContentView.mCurrentProxy?.removeFromParent()
            return true
        }
        return super.onBackPressedSupport()
    }

    /**
     * Runs the interface default first, then removes the panel's newest view holder, if any.
     */
    override fun removeFromParent() {
        super<ContentViewProxy>.removeFromParent()
        val lastViewHolderContentView: ViewHolderContentView? =
            mPanelView?.lastViewHolderContentView
        if (lastViewHolderContentView != null) {
            mPanelView?.removeView(lastViewHolderContentView)
        }
    }

    override fun removeAllFromParent() {
        super<ContentViewProxy>.removeAllFromParent()
        val lastViewHolderContentView: ViewHolderContentView? =
            mPanelView?.lastViewHolderContentView
        if (lastViewHolderContentView != null) {
            mPanelView?.removeView(lastViewHolderContentView)
        }
        // Undoes the refresh disabling done in showPop.
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
        mContent?.let {
            it.goneAlphaAnimation()
        }
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        mHeader = IssueFragmentListHeaderView(_mActivity)
        // Header taps are debounced on the fragment's root view, not on a question-id key.
        mHeader?.onItemClick = {
            if (DebouncingUtils.isValid(requireView()) && it != null) {
                start(IssueDetailFragment.newInstance(it.question_id))
            }
        }
        mAdapter?.addHeaderView(mHeader!!)
    }


    /**
     * Sends uid, token and the current pageIndex. Every outcome calls loadListDate; errors and
     * failures pass null, then report either the server message or the no-network string.
     */
    override fun onNetRequest() {
        RestClient.builder(
            DataConvert(
                IssueBeanList::class.java
            )
        ).url("/serviceQuestionList")
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .params("page", pageIndex)
            .success(object : ISuccess<IssueBeanList> {
                override fun onSuccess(response: IssueBeanList?) {
                    loadListDate(response?.list)
                }

            }).error(object : IError {
                override fun onError(code: Int, msg: String) {
                    Log.d(TAG, "onError: $msg")
                    loadListDate(null)
                    onFailed(msg)
                }
            }).failure(object : IFailure {
                override fun onFailure() {
                    loadListDate(null)
                    onFailed(SevenGioChiSDK.getContext().getString(R.string.str_not_network))
                }
            })
            .build()
            .post()
    }

    override fun getItemLayout(): Int {
        return R.layout.main_issue_fragment_list_item
    }

    override fun convertItem(holder: JssBaseViewHolder?, item: IssueBean) {
        holder?.setText(R.id.mTitle, item.title)
            ?.setText(R.id.mDes, item.description)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val mData = mAdapter?.getItem(position)
        // TAG is "IssueFragment", so this key matches the one used for search clicks. A search
        // click and a list tap on the same id within 2000 ms open only one detail page.
        if (DebouncingUtils.isValid("$TAG-${mData?.question_id}", 2000)) {
            // A null item gives the key "IssueFragment-null" and opens detail with an empty id.
            start(IssueDetailFragment.newInstance(mData?.question_id ?: ""))
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
        }
    }

    companion object {
        private const val TAG = "IssueFragment"
        /**
         * Stores the title under "mTitle", the key onCreate reads back.
         */
        fun newInstance(mTitle: String): IssueFragment {
            return IssueFragment().apply {
                arguments = Bundle().apply {
                    putString("mTitle", mTitle)
                }
            }
        }
    }
}
