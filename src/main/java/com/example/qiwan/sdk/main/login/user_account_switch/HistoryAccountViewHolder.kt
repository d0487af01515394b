/*
 * Shows stored LogInUser accounts in a ListView, one row per account with its user text and a
 * delete control. Subclasses supply the accounts through onAccountList, and initView copies them
 * into a private list that backs the adapter. Tapping a row reports its position through onAction.
 * Deleting a row removes it here and then reports the same position through onItemDeleteAction, so
 * the owner can keep a parallel list in step.
 */
package com.example.qiwan.sdk.main.login.user_account_switch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView

import com.example.qi.wan.game.qiwan_base.bean.LogInUser
import com.example.qi.wan.game.qiwan_base.uitl.listview_adapter.CommonListviewAdapter
import com.example.qi.wan.game.qiwan_base.uitl.listview_adapter.ListviewViewHolder
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.R

abstract class HistoryAccountViewHolder constructor(context: Context, mParentView: ViewGroup) : AbsViewHolder(
    context,
    mParentView
), AdapterView.OnItemClickListener {

    private var mListView: ListView? = null
    private val mLs: MutableList<LogInUser> = mutableListOf()
    private var mAdapter: CommonListviewAdapter<LogInUser>? = null
    var onAction: ((position: Int?) -> Unit)? = null
    var onItemDeleteAction: ((position: Int?) -> Unit)? = null

    /**
     * Both default to -1, which Android treats as MATCH_PARENT. Set them before the holder is laid
     * out, because layoutParams reads them at that point.
     */
    var mViewWidth: Int = -1
    var mViewHeight: Int = -1

    override fun getLayoutId(): Int {
        return R.layout.main_history_account_view_holder
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.width = mViewWidth
        layoutParams.height = mViewHeight
        return layoutParams
    }

    override fun initView() {
        mListView = mContentView?.findViewById(R.id.mListView)
        // The accounts are copied into this holder's own list, so deletions here reach the
        // caller's list only through onItemDeleteAction.
        mLs.addAll(onAccountList())
        mAdapter = object : CommonListviewAdapter<LogInUser>(
            mContext, R.layout.main_login_option_item, mLs
        ) {
            override fun convert(viewHolder: ListviewViewHolder?, item: LogInUser?, position: Int) {
                viewHolder
                    ?.setText(R.id.sw_login_oi_tv, item?.user)
                    ?.setViewOnClick(R.id.sw_login_delete) {
                        onDelete(position)
                    }
            }
        }
        mListView?.adapter = mAdapter
        mListView?.onItemClickListener = this
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onAction?.invoke(position)
    }

    abstract fun onAccountList(): List<LogInUser>

    /**
     * The index passed on is the one the row had before removal. If a listener deletes the same
     * index from its own list, the two lists stay aligned.
     */
    private fun onDelete(position: Int) {
        mLs.removeAt(position)
        mAdapter?.notifyDataSetChanged()
        onItemDeleteAction?.invoke(position)
    }


}
