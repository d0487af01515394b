/*
 * Shows a horizontal row of five picture slots on a charge form, fills them from the album and
 * uploads the chosen images. The adapter is built holding one null entry per slot, and a null
 * entry means an empty slot. mCurrentAlbumFiles records the files now placed in slots, so the same
 * file cannot be placed twice. A delete or a completed pick invokes mCallback so the host can read
 * imgSize again. attachFragment must be set before a pick or an upload, since both take the album
 * or the lifecycle scope from it.
 */
package com.example.qiwan.sdk.chanel.view_holder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.qi.wan.game.qiwan_base.JPlayBaseFragment
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseQuickAdapter
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.Album
import com.example.qiwan.sdk.album.bean.AlbumFile
import com.example.qiwan.sdk.album.utils.setImageLocalUrl
import com.example.qiwan.sdk.chanel.common_util.UploadImgUtil
import kotlin.math.abs

class ChargeFragmentFooterViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView),
    OnItemChildClickListener {

    companion object {
        private const val TAG = "ChargeFragmentFooterVie"
        /**
         * Number of slots created by initView and clear, read through picMaxPicItemItem.
         */
        private const val maxPicItem = 5
    }

    var attachFragment: JPlayBaseFragment? = null
    /**
     * Invoked after a slot is emptied by delete or after a pick finishes.
     */
    var mCallback: (() -> Unit)? = null
    private var mImageLs: RecyclerView? = null
    private var mAdapter: JssBaseQuickAdapter<AlbumFile>? = null
    /**
     * Files now shown in slots; its add result is what rejects a repeated pick.
     */
    private val mCurrentAlbumFiles = mutableSetOf<AlbumFile>()

    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)
        mAdapter = object : JssBaseQuickAdapter<AlbumFile>(R.layout.chanel_charge_fragment_money_type_albun) {
            override fun convert(holder: JssBaseViewHolder?, item: AlbumFile?) {
                super.convert(holder, item)
                onItemConvert(holder, item)
            }
        }
        // Add the empty slots before the adapter is attached, so the row first draws five blank
        // slots.
        val maxPicItem = picMaxPicItemItem()
        if (maxPicItem > 0) {
            for (index in 0 until maxPicItem) {
                mAdapter?.addData(null)
            }
        }
        mImageLs?.adapter = mAdapter
        // Both the delete button and the picture area of every slot report to onItemChildClick
        // below.
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.chanel_charge_fragment_footer_view_holder
    }

    /**
     * Shows the picture view only for a filled slot; an empty slot keeps its add area.
     */
    private fun onItemConvert(holder: JssBaseViewHolder?, item: AlbumFile?) {
        holder?.setJsVisible(R.id.mPic, item != null)?.also {
            it.setImageLocalUrl(R.id.mPic, item?.path)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.mDelete -> {
                // Only a filled slot reacts: its file leaves the set so it can be picked again,
                // and the slot goes back to null.
                mAdapter?.getItem(position)?.let { mCurrentAlbumFiles.remove(it); mAdapter?.setData(position, null); mCallback?.invoke() }
            }

            R.id.my_send_issue_pic -> {
                if (DebouncingUtils.isValid(view)) {
                    // Slots left open, e.g. 2 filled of 5 gives abs(2 - 5) = 3 and the picker
                    // opens, while 5 filled gives 0 and the tap is ignored.
                    val count = currentAvailableCount();
                    if (count <= 0) return
                    Album.getInstance().multipleImageAlbum(false)
                        .setMaxSelectCount(1)
                        .onSuccess { list ->
                            list?.forEach {
                                // add returns false when an equal AlbumFile is already held, so a
                                // repeated pick leaves every slot unchanged.
                                if (mCurrentAlbumFiles.add(it)) {
                                    // Tapping a filled slot replaces its image and frees the old
                                    // file for a later pick.
                                    if (mAdapter?.getItem(position) != null) {
                                        mCurrentAlbumFiles.remove(mAdapter?.getItem(position))
                                        mAdapter?.setData(position, it)
                                    } else {
                                        // Tapping an empty slot fills the leftmost empty one, e.g.
                                        // [A, null, null, B, null] tapped at 4 puts the file at
                                        // index 1.
                                        val index = nullIndex()
                                        if (index >= 0) {
                                            mAdapter?.setData(index, it)
                                        } else {
                                            mAdapter?.setData(position, it)
                                        }
                                    }
                                }
                            }
                            // Runs once per completed pick, whether or not a slot changed.
                            mCallback?.invoke()
                        }
                        .execute(attachFragment)
                }
            }
        }
    }

    /**
     * Filled slots are at most the slot count, so the result counts the free slots, from 0 to 5.
     */
    private fun currentAvailableCount(): Int {
        val maxPicItem = picMaxPicItemItem()
        return abs(imgSize - maxPicItem)
    }

    /**
     * Index of the first empty slot, or -1 when every slot is filled.
     */
    private fun nullIndex(): Int {
        val count = mAdapter?.itemCount ?: 0
        if (count <= 0) return -1
        for (index in 0 until count) {
            if (mAdapter?.getItem(index) == null) {
                return index
            }
        }
        return -1
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Number of filled slots, found by counting non-null entries on each read.
     */
    val imgSize: Int
        get() {
            var imgNum = 0
            val itemCount = mAdapter?.itemCount ?: 0
            if (itemCount <= 0) return imgNum
            for (index in 0 until itemCount) {
                if (mAdapter?.getItem(index) != null)
                    imgNum++
            }
            return imgNum
        }

    /**
     * Removes every entry, then adds the empty slots again so the row keeps five slots.
     */
    fun clear() {
        mAdapter?.clears()
        val maxPicItem = picMaxPicItemItem()
        if (maxPicItem > 0) {
            for (index in 0 until maxPicItem) {
                mAdapter?.addData(null)
            }
        }
    }

    /**
     * Collects the paths of filled slots in slot order, skipping empty ones, and passes them to
     * the uploader with res.
     */
    fun uploadImg(res: ((List<String>) -> Unit)) {
        val currentImgLs = mutableListOf<String>()
        val itemCount = mAdapter?.itemCount ?: 0
        if (itemCount > 0) {
            for (index in 0 until itemCount) {
                mAdapter?.getItem(index)?.also {
                    // A file with no path still adds an entry, so the list stays one per filled
                    // slot.
                    currentImgLs.add(it.path ?: "")
                }
            }
        }
        // The scope is null when no fragment is attached.
        UploadImgUtil.instance.onUploadImg(mContext, currentImgLs, attachFragment?.lifecycleScope, res)
    }

    /**
     * 最大图片数量
     */
    private fun picMaxPicItemItem(): Int {
        return maxPicItem
    }
}
