/*
 * Header that lists the question search results picked by the user and keeps them per user in
 * ACache as a JSON list. init loads the saved list into the flow-layout adapter and into a set of
 * toString keys, and hides the block when nothing was loaded. addTag puts unseen items in front.
 * The whole list is written back when the view detaches. mClear empties the cache entry, the
 * adapter and the set, and hides the block.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.blankj.utilcode.util.GsonUtils
import com.example.qi.wan.game.qiwan_base.acache.ACache
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.widgets.xview.XFlowLayout
import com.example.qi.wan.game.qiwan_base.widgets.xview.adapter.CommAdapter
import com.example.qi.wan.game.qiwan_base.widgets.xview.adapter.XQuickViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue.bean.IssueSearchBean

import ikidou.reflect.TypeBuilder

class IssueFragmentListHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    LinearLayout(context, attrs, defStyle), View.OnClickListener {
    /**
     * Holds the toString keys of the shown items. Two beans count as duplicates when their
     * toString results are equal.
     */
    private val hashSet = HashSet<String>()
    private val mContent: View
    private val mRecyclerView: XFlowLayout
    private val mAdapter: CommAdapter<IssueSearchBean>
    /**
     * Set by the owning fragment; called with the bound item when its text is tapped.
     */
    var onItemClick: ((IssueSearchBean?) -> Unit)? = null

    init {
        inflate(context, R.layout.main_issue_fragment_list_header_view, this)
        mContent = findViewById(R.id.mContent)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        mAdapter =
            object : CommAdapter<IssueSearchBean>(context, R.layout.main_issue_fragment_list_header_view_item) {
                override fun convert(holder: XQuickViewHolder?, item: IssueSearchBean?, position: Int) {
                    holder?.setText(R.id.mTextView, item?.title)
                        ?.setOnClickListener {
                            onItemClick?.invoke(item)
                        }
                }

            }
        mRecyclerView.setAdapter(mAdapter)
        // Any exception while reading or parsing the saved list is printed, so construction still
        // finishes.
        try {
            getFromHistory()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (mAdapter.data.size <= 0) {
            mContent.visibility = View.GONE
        }
        intArrayOf(R.id.mClear).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    private fun getFromHistory() {
        val fromJson = GsonUtils.fromJson<List<IssueSearchBean>>(
            ACache.get().getAsString(saveTag()),
            TypeBuilder
                .newInstance(List::class.java)
                .beginSubType(IssueSearchBean::class.java)
                .endSubType()
                .build()
        )
        // The set is filled as well, so addTag's duplicate check also covers entries loaded from
        // the cache.
        mAdapter.replaceAll(fromJson)
        fromJson.forEach() {
            hashSet.add(it.toString())
        }
    }

    fun addTag(mBean: IssueSearchBean?) {
        if (mBean == null) {
            return
        }
        // HashSet.add returns false for a key that is already present, so a repeat leaves the list
        // and its order unchanged.
        if (hashSet.add(mBean.toString()).not()) {
            return
        }
        // Newest first: with [A, B] shown, addTag(C) gives [C, A, B].
        if (mAdapter.data.size > 0) {
            mAdapter.addFirst(mBean)
        } else {
            mAdapter.add(mBean)
        }
        mContent.visibility = View.VISIBLE
    }

    /**
     * The cache key includes the user id, so each user has a separate history.
     */
    private fun saveTag(): String {
        return "IssueFragmentListHeader-${UserInfo.getUserid()}"
    }

    /**
     * Serialises the full current list; only onDetachedFromWindow calls this.
     */
    private fun onSave() {
        ACache.get().put(saveTag(), GsonUtils.toJson(mAdapter.data))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mClear -> {
                // Stores an empty string under the key rather than deleting the entry.
                ACache.get().put(saveTag(), "")
                mAdapter.clear()
                hashSet.clear()
                mContent.visibility = View.GONE
            }
        }
    }

    /**
     * Saving on detach persists tags added during this view's lifetime.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onSave()
    }

    companion object {
        private const val TAG = "IssueFragmentListHeader"
    }
}
