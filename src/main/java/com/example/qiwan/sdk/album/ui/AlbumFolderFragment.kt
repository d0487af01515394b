/*
 * Shows album folders as a vertical list with divider lines, each row showing the folder's first
 * file as its thumbnail, the folder name and a selector view that is selected only on the row at
 * selectedPos. Data arrives only through loadListData, which stores the selected position before
 * handing the list to the base loader, so every bound row compares against the new value. Taps on
 * a row's selector view are passed by position to albumFolderSelector, and the host decides what
 * choosing a folder does.
 */
package com.example.qiwan.sdk.album.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.qi.wan.game.qiwan_base.SimpleListFragment
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.bean.AlbumFolder
import com.example.qiwan.sdk.album.utils.setImageLocalUrl

class AlbumFolderFragment : SimpleListFragment<AlbumFolder>(), OnItemChildClickListener {

    /**
     * Receives the tapped row position; when null, selector taps are ignored.
     */
    var albumFolderSelector : AlbumFolderSelector? = null
    /**
     * Row index drawn as selected; set only by loadListData and compared with each holder's
     * layoutPosition while binding.
     */
    private var selectedPos = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list is filled from outside, so automatic refresh and paging are turned off.
        isAlwaysRefresh = false
        isEnableLoadMore = false
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration? {
        val itemDecoration =
            DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(
            ColorDrawable(ContextCompat.getColor(_mActivity,
                R.color.black_06))
        )
        return itemDecoration
    }

    override fun getItemLayout(): Int = R.layout.album_folder_fragment_item_layout

    override fun convertItem(holder: JssBaseViewHolder?, item: AlbumFolder) {
        val isImg: Boolean = item.albumFiles.let {
            !it.isNullOrEmpty()
        }

        // A folder whose albumFiles is null or empty skips this block, so none of its row views
        // are set here.
        if (isImg){
            val avatar = item.albumFiles?.get(0)?.path
            holder?.let { baseViewHolder ->
                baseViewHolder.setImageLocalUrl(R.id.albumFolderAvatar, avatar)
                    ?.setText(R.id.albumFolderName, item.name)
                    ?.setViewSelect(R.id.albumFolderSelector,
                        baseViewHolder.layoutPosition == selectedPos
                    )
            }
        }

    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        // The listener is registered first, then the selector view is added as a child-click
        // target, so its taps reach onItemChildClick.
        mAdapter?.setOnItemChildClickListener(this)
        mAdapter?.addChildClickViewIds(R.id.albumFolderSelector)
    }

    fun loadListData(data: Collection<AlbumFolder>, selectedPos : Int){
        this.selectedPos = selectedPos
        loadListDate(data)
    }

    override fun onNetRequest() { }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        albumFolderSelector?.onSelector(position)
    }

    interface AlbumFolderSelector{
        fun onSelector(position: Int)
    }

    companion object{
        @JvmStatic
        fun newInstance(): AlbumFolderFragment {
            val args = Bundle()
            val fragment = AlbumFolderFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
