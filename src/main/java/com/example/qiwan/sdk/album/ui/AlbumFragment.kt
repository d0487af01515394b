package com.example.qiwan.sdk.album.ui

import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.qi.wan.game.qiwan_base.SimpleListFragment
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.bean.AlbumFile
import com.example.qiwan.sdk.album.bean.AlbumFolder
import com.example.qiwan.sdk.album.bean.FunctionBean
import com.example.qiwan.sdk.album.bean.FunctionVideoBean
import com.example.qiwan.sdk.album.interfaces.AlbumPanelNode
import com.example.qiwan.sdk.album.media_reader.task.MediaTask
import com.example.qiwan.sdk.album.utils.setImageLocalUrl
import com.example.qiwan.sdk.album.utils.setVideoLocalUrl

/**
 * The picker grid of one folder: a tap checks or unchecks a file up to the bean's select count; the header
 * opens the folder list, the footer previews the checked videos or confirms the checked files.
 */
class AlbumFragment : SimpleListFragment<AlbumFile>(), AlbumPanelNode, View.OnClickListener,
    AlbumFolderFragment.AlbumFolderSelector {

    private var funBean: FunctionBean? = null
    private val mFolders = mutableListOf<AlbumFolder>()
    private var mFolderPos = 0
    private val mFolderFragment = AlbumFolderFragment.newInstance()
    private var mPreview: AlbumVideoPreviewFragment? = null
    private var mFolderName: TextView? = null
    private var mPreviewTv: TextView? = null
    private var mConfirm: TextView? = null
    private var mFolderLay: View? = null
    private var mPreviewLay: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        funBean = (parentFragment as? AlbumPanelNode)?.getFunctionBean()
        isEnableLoadMore = false
        isAlwaysRefresh = false
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager = GridLayoutManager(_mActivity, 3)

    override fun addItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun getItemLayout(): Int = R.layout.album_fragment_item

    override fun convertItem(holder: JssBaseViewHolder?, item: AlbumFile) {
        val video = item.mediaType == AlbumFile.TYPE_VIDEO
        val h = if (video) holder?.setVideoLocalUrl(R.id.albumItemImg, item.path)
        else holder?.setImageLocalUrl(R.id.albumItemImg, item.path)
        h?.setText(R.id.albumItemDuration, if (video) DateUtils.formatElapsedTime(item.duration / 1000) else "")
            ?.setViewSelect(R.id.albumItemCheck, item.isChecked)
        holder?.itemView?.alpha = if (isFiltered(item)) 0.4f else 1f
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.isEnabled = false
        addFixedHeader(R.layout.album_fragment_header)
        addFixedFoot(R.layout.album_fragment_footer)
        addFixedContent(R.layout.album_fragment_content)
        mFolderName = headerFixed?.findViewById(R.id.albumFolderTitle)
        mPreviewTv = footerFixed?.findViewById(R.id.albumPreview)
        mConfirm = footerFixed?.findViewById(R.id.albumConfirm)
        mFolderLay = mContent?.findViewById(R.id.albumFolderLay)
        mPreviewLay = mContent?.findViewById(R.id.albumPreviewLay)
        mFolderName?.setOnClickListener(this)
        mPreviewTv?.setOnClickListener(this)
        mConfirm?.setOnClickListener(this)
        mFolderFragment.albumFolderSelector = this
        loadRootFragment(R.id.albumFolderLay, mFolderFragment)
        updateFooter()
    }

    /** Scans the device; folder 0 (all files) is shown first. */
    override fun onNetRequest() {
        MediaTask(funBean).setCallback { folders ->
            if (view == null) return@setCallback
            mFolders.clear()
            mFolders.addAll(folders)
            showFolder(if (mFolderPos < mFolders.size) mFolderPos else 0)
        }.execute()
    }

    private fun showFolder(pos: Int) {
        mFolderPos = pos
        val folder = mFolders.getOrNull(pos)
        mFolderName?.text = getString(R.string.album_folder_title, folder?.name ?: "")
        val hide = (funBean as? FunctionVideoBean)?.isFilterVisibility == false
        mData.clear()
        loadListDate(folder?.albumFiles?.filter { !(hide && isFiltered(it)) } ?: emptyList())
    }

    private fun isFiltered(file: AlbumFile) = (funBean as? FunctionVideoBean)?.isFiltered(file) == true

    private fun limit() = funBean?.selectCount ?: 1

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val file = mAdapter?.getItem(position) ?: return
        val checked = funBean?.checkedFiles ?: return
        if (isFiltered(file)) {
            ToastView.toastInfo(_mActivity, getString(R.string.album_filtered))
            return
        }
        if (file.isChecked) {
            file.isChecked = false
            checked.remove(file)
        } else if (checked.size >= limit()) {
            ToastView.toastInfo(_mActivity, getString(R.string.album_max_select, limit()))
            return
        } else {
            file.isChecked = true
            checked.add(file)
        }
        mAdapter?.notifyItemChanged(position)
        updateFooter()
    }

    private fun updateFooter() {
        val checked = funBean?.checkedFiles ?: emptySet<AlbumFile>()
        mConfirm?.text = getString(R.string.album_selector, "${checked.size}/${limit()}")
        mConfirm?.isEnabled = checked.isNotEmpty()
        mPreviewTv?.isEnabled = checked.isNotEmpty() && checked.all { it.mediaType == AlbumFile.TYPE_VIDEO }
        mConfirm?.alpha = if (mConfirm?.isEnabled == true) 1f else 0.4f
        mPreviewTv?.alpha = if (mPreviewTv?.isEnabled == true) 1f else 0.4f
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.albumFolderTitle -> if (mFolderLay?.visibility == View.VISIBLE) {
                mFolderLay?.visibility = View.GONE
            } else if (mFolderFragment.view != null) {
                mFolderFragment.loadListData(mFolders, mFolderPos)
                mFolderLay?.visibility = View.VISIBLE
            }
            R.id.albumPreview -> openPreview()
            R.id.albumConfirm -> {
                funBean?.successCallback?.onSuccess(ArrayList(funBean?.checkedFiles ?: emptySet()))
                finish()
            }
        }
    }

    override fun onSelector(position: Int) {
        mFolderLay?.visibility = View.GONE
        showFolder(position)
    }

    /** The preview of the checked videos covers this page; it reads the bean through this node. */
    private fun openPreview() {
        val preview = AlbumVideoPreviewFragment.newInstance()
        // Back in the preview has already written the kept files back. Its title tap calls that back
        // directly, so the preview is closed here too, after the back press (if any) is done.
        preview.mChangedListener = {
            mAdapter?.notifyDataSetChanged()
            updateFooter()
            mPreviewLay?.post { closePreview() }
        }
        mPreview = preview
        headerFixed?.visibility = View.GONE
        footerFixed?.visibility = View.GONE
        mPreviewLay?.visibility = View.VISIBLE
        loadRootFragment(R.id.albumPreviewLay, preview)
    }

    private fun closePreview() {
        val preview = mPreview ?: return
        mPreview = null
        childFragmentManager.beginTransaction().remove(preview).commitAllowingStateLoss()
        mPreviewLay?.visibility = View.GONE
        headerFixed?.visibility = View.VISIBLE
        footerFixed?.visibility = View.VISIBLE
    }

    /** Closes the preview, else the folder list; otherwise back goes on to the panel. */
    override fun onBackPressedSupport(): Boolean {
        if (mPreview != null) {
            closePreview()
            return true
        }
        if (mFolderLay?.visibility == View.VISIBLE) {
            mFolderLay?.visibility = View.GONE
            return true
        }
        return false
    }

    override fun getFunctionBean(): FunctionBean? = funBean

    override fun onBackPressed() {
        if (!onBackPressedSupport()) (parentFragment as? AlbumPanelNode)?.onBackPressed()
    }

    override fun finish() {
        (parentFragment as? AlbumPanelNode)?.finish()
    }

    companion object {
        @JvmStatic
        fun newInstance(): AlbumFragment {
            val fragment = AlbumFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
