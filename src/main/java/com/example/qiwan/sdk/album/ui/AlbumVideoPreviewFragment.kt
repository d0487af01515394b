/*
 * Previews the files already checked in the album picker as a horizontal, page-by-page list of
 * video players, with a footer strip of the same files and a header that shows the position and
 * selected count. On create it copies the checked files from the parent AlbumPanelNode's
 * FunctionBean into its own list, the adapter data and the footer, so all three share one order
 * and one index. The gallery indicator, footer clicks and page callbacks all move the shared
 * currentIndex. The checkbox flips isChecked on the current file and adjusts unCheckItemCount.
 * Confirm sends the filtered list to the success callback and finishes the parent, while back
 * writes it into checkedFiles and invokes mChangedListener.
 */
package com.example.qiwan.sdk.album.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.qi.wan.game.qiwan_base.SimpleListFragment
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.qiwan_base.uitl.netVideoUrl
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.bean.AlbumFile
import com.example.qiwan.sdk.album.bean.FunctionBean
import com.example.qiwan.sdk.album.interfaces.AlbumPanelNode
import com.example.qiwan.sdk.album.utils.GalleryDecoration
import com.example.qiwan.sdk.album.utils.JZMediaExo
import com.example.qiwan.sdk.album.utils.OnViewPagerListener
import com.example.qiwan.sdk.album.utils.ViewPagerLayoutManager
import com.example.qiwan.sdk.album.utils.videolist.visibility.items.ListItem
import com.example.qiwan.sdk.album.utils.videolist.visibility.scroll.ItemsProvider
import com.example.qiwan.sdk.album.utils.videolist.widget.video_view.AlbumVideoPlayer
import com.example.qiwan.video_player.jzvd.JZDataSource
import com.example.qiwan.video_player.jzvd.Jzvd
import com.example.qiwan.sdk.album.utils.videoLocalUrl

class AlbumVideoPreviewFragment : SimpleListFragment<AlbumFile>(), View.OnClickListener
        , OnViewPagerListener, ItemsProvider
//进入选择列表，点击底部预览处理逻辑
{
    companion object {
        /**
         * The arguments Bundle stays empty; all data comes from the parent fragment in onCreate.
         */
        fun newInstance(): AlbumVideoPreviewFragment {
            val albumPreviewFragment = AlbumVideoPreviewFragment()
            val args = Bundle()
            albumPreviewFragment.arguments = args
            return albumPreviewFragment

        }
    }

    private var editorImg: TextView? = null

    private var funBean: FunctionBean? = null

    // Called after back has rewritten funBean.checkedFiles, so the owner can refresh from that
    // list.
    var mChangedListener: (() -> Unit)? = null
    private var mToolbar: TextView? = null
    private var mCheckItemTextView: TextView? = null

    private var mCheckBox: CheckBox? = null

    // Indexes mCheckItem, mData and the footer alike, since all three are filled from the same
    // list in the same order.
    private var currentIndex = 0

    private var mScrollState = 0

    //选择的文件列表
    private val mCheckItem = mutableListOf<AlbumFile>()

    private var mPreviewFooterList = AlbumPreviewFooterListFragment.newInstance()
    private var maxSelectedCount = 1
    // Counts the files unchecked on this screen; the header shows mCheckItem.size minus this, e.g.
    // 3 files with one unchecked gives 2/max.
    private var unCheckItemCount = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMSuperBackPressedSupport(false)
        setEnableLoadMore(false)
        setAlwaysRefresh(false)
        var parentFragment = parentFragment
        // Data is loaded only when hosted by an AlbumPanelNode; otherwise the list stays empty.
        // maxSelectedCount stays 1 if selectCount is null.
        if (parentFragment is AlbumPanelNode) {

            funBean = parentFragment.getFunctionBean()
            maxSelectedCount = funBean?.selectCount ?: maxSelectedCount
            mCheckItem.addAll(funBean?.checkedFiles ?: listOf())
            mData.addAll(mCheckItem)
            mPreviewFooterList.addData(mData)


        }
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        // Registering this fragment as listener is what delivers onInitComplete, onPageSelected
        // and onPageRelease below.
        var viewPagerLayoutManager = ViewPagerLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false)
        viewPagerLayoutManager.setOnViewPagerListener(this)
        return viewPagerLayoutManager
    }

    override fun convertItem(helper: JssBaseViewHolder?, item: AlbumFile) {
        val mVideoFrame = helper?.getView<AlbumVideoPlayer>(R.id.mVideoFrame)
        // Each page loops its video; isLocal tells the player whether the path is a local file,
        // and the poster is loaded by the matching local or network helper.
        val jzDataSource = JZDataSource(item.path)
        jzDataSource.isLocal = item.isFormLocal
        jzDataSource.looping = true
        mVideoFrame?.setUp(
                jzDataSource, 0, JZMediaExo::class.java
        )
        if (item.isFormLocal) {
            mVideoFrame?.posterImageView?.videoLocalUrl(item.path)

        } else {
            mVideoFrame?.posterImageView?.netVideoUrl(item.path)
        }
    }

    override fun getItemLayout(): Int = R.layout.album_fragment_video_preview_item

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        return GalleryDecoration().also {
            // Gets a zero-based index and the total, e.g. index 0 of 4 shows 1/4, then syncs the
            // checkbox and footer from mCheckItem at that index.
            it.setIndexIndicator { index, sum ->
                mToolbar?.text = _mActivity.getString(R.string.album_preview_title, "${index + 1}/${sum}")
                currentIndex = index
                mCheckBox?.isChecked = mCheckItem[currentIndex].isChecked
                mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)

            }
        }
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.isEnabled = false
        initHeaderView()
        initContentFrameView()
        // Uses any index given to setCurrentIndex before the view was built.
        mRecyclerView?.scrollToPosition(currentIndex)

        // The clicked file is matched by equality against mCheckItem; if several match, the last
        // one wins, and with no match currentIndex is left as it was.
        mPreviewFooterList.mListItemClick = {
            mCheckItem.forEachIndexed { index, albumFile ->
                if (it == albumFile) {
                    currentIndex = index
                }
            }
            mToolbar?.text = _mActivity.getString(R.string.album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")
            mRecyclerView?.scrollToPosition(currentIndex)
        }
        mRecyclerView?.addOnChildAttachStateChangeListener(onintviewChildAttachStateChangeListener)
    }

    private val onintviewChildAttachStateChangeListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
        }

        // 当前播放的条目移出屏幕时释放播放器（全屏时除外）
        override fun onChildViewDetachedFromWindow(view: View) {
            val videoFrame = view.findViewById<AlbumVideoPlayer>(R.id.mVideoFrame)
            // Acts only when the detached page plays the URL of the global current player, that
            // player is not idle, and it is not fullscreen.
            if (videoFrame != null && Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.jzDataSource?.containsTheUrl(videoFrame.jzDataSource?.currentUrl) == true) {

                if (Jzvd.CURRENT_JZVD.state != Jzvd.STATE_NORMAL) {
                    if (Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                        Jzvd.releaseAllVideos()
                    }

                }
            }

        }
    }

    /**
     * 控件初始化
     */
    private fun initContentFrameView() {

        addFixedContent(R.layout.album_fragment_preview_footer)
        mContent?.visibility = View.VISIBLE
        // The footer list fragment is hosted in the selected_List container of the fixed footer
        // layout.
        loadRootFragment(R.id.selected_List, mPreviewFooterList)
        editorImg = mContent?.findViewById(R.id.editorImg)
        mCheckBox = mContent?.findViewById(R.id.mCheckBox)
        editorImg?.visibility = View.GONE
        editorImg?.setOnClickListener(this)
        mCheckBox?.setOnClickListener(this)
    }

    private fun initHeaderView() {
        addFixedHeader(R.layout.album_fragment_preview_header)
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)
        mCheckItemTextView?.text = _mActivity.getString(R.string.album_selector, "${mCheckItem.size}/$maxSelectedCount")
        mToolbar?.text = _mActivity.getString(R.string.album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")
        mToolbar?.setOnClickListener(this)
        mCheckItemTextView?.setOnClickListener(this)
    }

    fun setCurrentIndex(index: Int) {
        // Out-of-range values fall back to 0, e.g. 5 with 3 files gives 0. mCheckItem is filled in
        // onCreate, so a call before then always yields 0.
        currentIndex = if (index < 0 || index >= mCheckItem.size) 0 else index
        mPreviewFooterList.setCurrentIndex(currentIndex)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mToolbar -> {
                onBackPressedSupport()
            }
            R.id.mCheckItemTextView -> {
                // Confirm hands over the filtered list and closes the whole album panel, not just
                // this page.
                funBean?.successCallback?.onSuccess(computerCheckItemList())
                var parentFragment = getParentFragment()
                if (parentFragment is AlbumPanelNode) {
                    parentFragment.finish()
                }
            }
            R.id.mCheckBox -> {
                // Unchecking raises unCheckItemCount and re-checking lowers it, so the header
                // count and the filter in computerCheckItemList follow each toggle.
                mCheckItem[currentIndex].isChecked = !mCheckItem[currentIndex].isChecked

                if (mCheckItem[currentIndex].isChecked == false) {
                    unCheckItemCount++
                } else {
                    unCheckItemCount--
                }

                mCheckItemTextView?.text= _mActivity.getString(R.string.album_selector, "${mCheckItem.size-unCheckItemCount}/$maxSelectedCount")
                mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)

            }
        }
    }

    override fun onFirstRequest() {
    }

    override fun onNetRequest() {
    }

    // Each file with an edited path takes that path, checked or not. The list is filtered only
    // once something was unchecked; otherwise every file is returned.
    private fun computerCheckItemList(): MutableList<AlbumFile> {
        mCheckItem.forEach {
            if (!TextUtils.isEmpty(it.editorPath)) {
                it.path = it.editorPath
            }
        }
        var tempData = arrayListOf<AlbumFile>()
        if (unCheckItemCount > 0) {
            mCheckItem.forEach {
                if (it.isChecked) {
                    tempData.add(it)
                }
            }
        } else {
            tempData.addAll(mCheckItem)
        }
        return tempData
    }

    // Returns null when no bound holder exists at that adapter position, e.g. when the page is not
    // laid out.
    override fun getListItem(position: Int): ListItem? {
        val holder = mRecyclerView?.findViewHolderForAdapterPosition(position)
        if (holder is JssBaseViewHolder) {
            val video = holder.getView<AlbumVideoPlayer>(R.id.mVideoFrame)
            return video
        }

        return null
    }

    override fun onPause() {
        super.onPause()
        // Stops playback whenever the fragment leaves the foreground.
        Jzvd.releaseAllVideos()
    }

    override fun onBackPressedSupport(): Boolean {
        // If the player consumes back, e.g. by leaving fullscreen, the fragment stays open and
        // nothing is written.
        var backPress = Jzvd.backPress()
        if (backPress) {
            return true
        }
        // checkedFiles is cleared and refilled in place, so the parent's own list object holds the
        // result.
        funBean?.checkedFiles?.clear()
        funBean?.checkedFiles?.addAll(computerCheckItemList())
        mChangedListener?.invoke()
        return super.onBackPressedSupport()
    }

    override fun listItemSize(): Int {
        return mData.size
    }

    override fun onInitComplete() {
        // Starts playback of the first page once the layout manager has laid out its initial page.
        autoPlayVideo(currentIndex)
    }

    override fun onPageRelease(isNext: Boolean, position: Int) {

        // Only the page leaving as the current one releases playback.
        if (currentIndex == position) {
            Jzvd.releaseAllVideos()
        }
    }

    override fun onPageSelected(position: Int, isBottom: Boolean) {
        // Ignores a repeat selection of the page already current, so playback is not restarted.
        if (currentIndex == position) {
            return
        }
        autoPlayVideo(position)
        currentIndex = position
    }

    private fun autoPlayVideo(position: Int) {
        // The position argument is not read; the player started is the one in the RecyclerView's
        // first attached child.
        val itemView = mRecyclerView?.getChildAt(0)
        if (itemView != null) {
            var mVideoFrame = itemView.findViewById<AlbumVideoPlayer>(R.id.mVideoFrame)
            mVideoFrame?.startVideoAfterPreloading()
        }
    }
}
