/*
 * Shows a popup list of issue titles that match a search string and reports which one the user
 * picks. initView binds the views and then calls getSearch, which posts the search text along with
 * the user's uid and token. A non-empty result fills the ArrayAdapter, while an empty result, an
 * error or a failure calls removeFromParent. Tapping a row passes its IssueSearchBean to the
 * listener, tapping mZone passes null, and both then call removeFromParent. Set the search text
 * with the chained setters before initView runs, because the search is sent from there.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView

import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.qiwan_base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue.bean.IssueSearchBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue.bean.IssueSearchListBean

class IssueSearchHolder constructor(context: Context, mParentView: ViewGroup)
  : AbsViewHolder(context, mParentView), AdapterView.OnItemClickListener, View.OnClickListener {

  /**
   * Sent as the "search" param; it stays empty unless setSearchText is called first.
   */
  private var mSearchText: String = ""
  private var mLoading: StateLayout? = null
  private var mListView: ListView? = null
  private var mAdapter: ArrayAdapter<IssueSearchBean>? = null
  /**
   * Receives the tapped bean, or null when mZone is tapped.
   */
  private var mItemClickListener: ((IssueSearchBean?) -> Unit)? = null

  /**
   * Returns this so the setters can be chained.
   */
  fun setItemClickListener(mItemClickListener: ((IssueSearchBean?) -> Unit)?): IssueSearchHolder {
    this.mItemClickListener = mItemClickListener
    return this
  }

  fun setSearchText(mSearchText: String): IssueSearchHolder {
    this.mSearchText = mSearchText
    return this
  }

  override fun initView() {
    // Asks the parent not to intercept touch events, so gestures reach this popup's list.
    mContentView?.parent?.requestDisallowInterceptTouchEvent(true)
    mLoading = mContentView?.findViewById(R.id.mLoading)
    mListView = mContentView?.findViewById(R.id.mListView)
    mLoading?.setNoBackground(true)
    // ArrayAdapter writes each item's toString(), which is the title, into the mIconText view of
    // each row.
    mAdapter = ArrayAdapter(mContext, R.layout.main_issue_search_pop_list_item, R.id.mIconText)
    mListView?.adapter = mAdapter
    mListView?.onItemClickListener = this
    intArrayOf(R.id.mZone).forEach {
      mContentView?.findViewById<View>(it)?.setOnClickListener(this)
    }
    // The request is sent here, so mSearchText must already hold the query.
    getSearch()
  }


  private fun getSearch() {
    mLoading?.showLoading()
    RestClient.builder(DataConvert(IssueSearchListBean::class.java))
        .url("/serviceQuestionSearch")
        .params("uid", UserInfo.getUserid())
        .params("token", UserInfo.getToken())
        .params("search", mSearchText)
        .success(object : ISuccess<IssueSearchListBean> {
          override fun onSuccess(t: IssueSearchListBean?) {
            // A null body, a null list or an empty list all go to removeFromParent without calling
            // showContent; for example, a list of 0 items closes the popup.
            if (t == null || t.list.isNullOrEmpty() || t.list == null) {
              removeFromParent()
              return
            }
            mLoading?.showContent()
            // addAll appends to the adapter, which is still empty here because getSearch is called
            // only from initView.
            mAdapter?.addAll(t.list)
          }
        })
        .error(object : IError {
          // Server errors and transport failures also call removeFromParent, so no error state is
          // ever shown.
          override fun onError(code: Int, msg: String) {
            removeFromParent()
          }
        })
        .failure(object : IFailure {
          override fun onFailure() {
            removeFromParent()
          }
        })
        .build()
        .post()
  }


  override fun getLayoutId(): Int {
    return R.layout.main_issue_search_pop
  }


  override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    // The position indexes the adapter, so the listener gets the tapped bean before
    // removeFromParent runs.
    mItemClickListener?.invoke(mAdapter?.getItem(position))
    removeFromParent()
  }

  override fun layoutParams(): FrameLayout.LayoutParams {
    // Keeps the base params but fills the parent in both directions and anchors the popup to the
    // top.
    var params = super.layoutParams()
    params.height = LinearLayout.LayoutParams.MATCH_PARENT
    params.gravity = Gravity.TOP
    params.width = LinearLayout.LayoutParams.MATCH_PARENT
    return params
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.mZone -> {
        // Passes null instead of a bean, so listeners must handle null.
        mItemClickListener?.invoke(null)
        removeFromParent()
      }
    }
  }
}
