/*
 * Lets the user attach up to three pictures to an issue in a horizontal row of slots, and uploads
 * the chosen images when asked. A null adapter entry marks an empty slot, and initView and clear
 * both create one null entry per slot. A pick from the album either replaces the image in the
 * tapped slot or fills the first empty slot. mCurrentAlbumFiles keeps a file from filling two
 * slots. Unlike the charge footer, a pick here notifies no one, so callers read imgSize or call
 * uploadImg themselves.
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

class MyIssueSendViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView),
    OnItemChildClickListener {

    private var mImageLs: RecyclerView? = null
    private var mAdapter: JssBaseQuickAdapter<AlbumFile>? = null
    var attachFragment: JPlayBaseFragment? = null
    /**
     * Files now placed in slots; a pick whose file is already here is dropped.
     */
    private val mCurrentAlbumFiles = mutableSetOf<AlbumFile>()

    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)
        mAdapter = object : JssBaseQuickAdapter<AlbumFile>(R.layout.chanel_my_issue_send_fragment_item_album) {
            override fun convert(holder: JssBaseViewHolder?, item: AlbumFile?) {
                super.convert(holder, item)
                onItemConvert(holder, item)
            }
        }
        // Empty slots exist before the adapter is attached, so three blank slots draw at once.
        val maxPicItem = picMaxPicItemItem()
        if (maxPicItem > 0) {
            for (index in 0 until maxPicItem) {
                mAdapter?.addData(null)
            }
        }
        mImageLs?.adapter = mAdapter
        // Both child views of every slot route taps to onItemChildClick.
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    private fun onItemConvert(holder: JssBaseViewHolder?, item: AlbumFile?) {
        // The picture view is hidden for a null entry and loaded from the file path otherwise.
        holder?.setJsVisible(R.id.mPic, item != null)?.also {
            it.setImageLocalUrl(R.id.mPic, item?.path)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.chanel_my_issue_send_view_holder;
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.mDelete -> {
            }
            R.id.my_send_issue_pic -> {
                if (DebouncingUtils.isValid(view)) {
                    // With 1 of 3 slots filled, abs(1 - 3) = 2 and the album opens; with all 3
                    // filled the tap does nothing.
                    val count = currentAvailableCount();
                    if (count <= 0) return
                    Album.getInstance().multipleImageAlbum(false)
                        .setMaxSelectCount(1)
                        .onSuccess { list ->
                            list?.forEach {
                                // A false add means the file already sits in a slot, so nothing
                                // moves.
                                if (mCurrentAlbumFiles.add(it)) {
                                    // A filled tapped slot is overwritten, and its old file is
                                    // dropped from the set so it can return later.
                                    if (mAdapter?.getItem(position) != null) {
                                        mCurrentAlbumFiles.remove(mAdapter?.getItem(position))
                                        mAdapter?.setData(position, it)
                                    } else {
                                        // An empty tapped slot sends the image to the leftmost
                                        // gap, e.g. [null, A, null] tapped at 2 fills index 0.
                                        val index = nullIndex()
                                        if (index >= 0) {
                                            mAdapter?.setData(index, it)
                                        } else {
                                            // Used only when nullIndex finds no empty slot.
                                            mAdapter?.setData(position, it)
                                        }
                                    }
                                }
                            }
                        }
                        .execute(attachFragment)
                }
            }
        }
    }

    /**
     * Free slots, from 0 to 3, because filled slots never exceed the slot count.
     */
    private fun currentAvailableCount(): Int {
        val maxPicItem = picMaxPicItemItem()
        return kotlin.math.abs(imgSize - maxPicItem)
    }

    /**
     * First empty slot from the left, or -1 when the adapter is empty or full.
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

    /**
     * Counted on each read by walking the adapter for non-null entries.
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
     * Empties the adapter and restores three null slots, ready for new picks.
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
     * Paths of filled slots go to the uploader in slot order, and empty slots are skipped.
     */
    fun uploadImg(res: ((List<String>) -> Unit)) {
        val currentImgLs = mutableListOf<String>()
        val itemCount = mAdapter?.itemCount ?: 0
        if (itemCount > 0) {
            for (index in 0 until itemCount) {
                mAdapter?.getItem(index)?.also {
                    currentImgLs.add(it.path ?: "")
                }
            }
        }
        // attachFragment supplies the scope, which is null when no fragment is set.
        UploadImgUtil.instance.onUploadImg(mContext, currentImgLs, attachFragment?.lifecycleScope, res)
    }

    /**
     * 最大图片数量
     */
    private fun picMaxPicItemItem(): Int {
        // Slot count for this row; initView, clear and currentAvailableCount all read it.
        return 3
    }
}
