/*
 * Shows the chosen media as a horizontal thumbnail strip and highlights the item at currentIndex.
 * Each thumbnail uses the edited path when one exists and otherwise the original path, loading
 * videos (mediaType 2) and images differently. currentIndex is checked against mCheckItem, and any
 * out-of-range index becomes 0. setCurrentIndex, setCurrentIndexCheck, a thumbnail tap and
 * notifyItemChanged all read or change that index, and a tap on another item reports it through
 * mListItemClick.
 */
package com.example.qiwan.sdk.album.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.qi.wan.game.qiwan_base.SimpleListFragment
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.bean.AlbumFile
import com.example.qiwan.sdk.album.utils.setImageLocalUrl
import com.example.qiwan.sdk.album.utils.setVideoLocalUrl

class AlbumPreviewFooterListFragment : SimpleListFragment<AlbumFile>() {
    /**
     * Called with the newly highlighted item after a tap on a different thumbnail.
     */
    var mListItemClick: ((media: AlbumFile?) -> Unit)? = null
    private var currentIndex = 0
    /**
     * Holds the items handed to addData; its size is the bound for every currentIndex check.
     */
    private val mCheckItem = mutableListOf<AlbumFile>()

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses are not handled by the base class here, and refresh and paging are off
        // because data comes only from addData.
        isMSuperBackPressedSupport = false
        isEnableLoadMore = false
        isAlwaysRefresh = false
    }

    override fun convertItem(holder: JssBaseViewHolder?, item: AlbumFile) {
        // An empty or null editorPath falls back to path, so an edited item shows its edit.
        val avatar = if (TextUtils.isEmpty(item.editorPath)) {
            item.path
        } else {
            item.editorPath
        }
        // media type 2 marks a video
        val isVideo = item.mediaType == 2
        if (isVideo) {
            holder?.let {
                it.setVideoLocalUrl(R.id.preViewImg, avatar)
                    ?.setViewSelect(R.id.mPreViewCheckStatus,
                        currentIndex == it.layoutPosition
                    )
            }
            return
        }

        holder?.let {
            it.setImageLocalUrl(R.id.preViewImg, avatar)
                ?.setViewSelect(R.id.mPreViewCheckStatus,
                    currentIndex == it.layoutPosition)
        }
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration? {
        val itemDecoration =
            DividerItemDecoration(_mActivity, DividerItemDecoration.HORIZONTAL)
        itemDecoration.setDrawable(
            ContextCompat.getDrawable(_mActivity, R.drawable.album_preview_list_shap) ?: ColorDrawable()
        )
        return itemDecoration
    }

    override fun getItemLayout(): Int = R.layout.album_fragment_preview_footer_list_item

    override fun onFirstRequest() {

    }

    override fun onNetRequest() {

    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        // Turns off pull-to-refresh, then scrolls to any index set before the view was built.
        mSwipeRefreshLayout?.isEnabled = false
        mRecyclerView?.scrollToPosition(currentIndex)
    }

    fun addData(newData: List<AlbumFile>) {
        // Appends the new items to mCheckItem, then adds everything now in mCheckItem to the
        // adapter's data.
        mCheckItem.addAll(newData)
        mData.addAll(mCheckItem)
    }

    fun setCurrentIndex(index : Int){
        // Example: with 3 items, index 2 stays 2, while 3 or -1 becomes 0.
        currentIndex = if (index >= 0 && index < mCheckItem.size) {
            index
        } else {
            0
        }
    }

    /**
     * Moves the highlight only when the index changes, then sets the checked state on whatever
     * item is at currentIndex.
     */
    fun setCurrentIndexCheck(index: Int, isCheck: Boolean) {
        if (currentIndex != index) {
            currentIndex = if (index >= 0 && index < mCheckItem.size) {
                index
            } else {
                0
            }
            mRecyclerView?.scrollToPosition(currentIndex)

        }
        mAdapter?.let {
            if (currentIndex < it.data.size){
                it.getItem(currentIndex)?.isChecked = isCheck
                // The whole list is redrawn so that the previously highlighted row loses its
                // highlight.
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    fun notifyItemChanged(item: AlbumFile){
        // Swaps the highlighted item for the given one and redraws only that row.
        mCheckItem[currentIndex] = item
        mAdapter?.notifyItemChanged(currentIndex)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // A tap on the row that is already highlighted changes nothing and sends no callback.
        if (currentIndex == position) {
            return
        }
        currentIndex =
            if (position >= 0 && position < mCheckItem.size) {
                position
            } else {
                0
            }
        mRecyclerView?.scrollToPosition(currentIndex)
        val curr = mAdapter?.getItem(currentIndex)
        // A full redraw repaints both the old and the new highlighted rows before the host is told
        // about the item.
        mAdapter?.notifyDataSetChanged()
        mListItemClick?.invoke(curr)
    }

    companion object {
        fun newInstance(): AlbumPreviewFooterListFragment {
            val args = Bundle()
            val fragment = AlbumPreviewFooterListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
