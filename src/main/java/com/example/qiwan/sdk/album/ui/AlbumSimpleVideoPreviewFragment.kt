/*
 * Shows album videos as a horizontal, one-page-at-a-time list, where each page is a looping player
 * whose poster loads from a local path or a network URL. setFunctionBean has to run before the
 * view is built, because it fills both the checked list and the adapter data, and the header title
 * counts the checked list. Page changes arrive through the ViewPagerLayoutManager callbacks and
 * the GalleryDecoration indexIndicator, and both update currentIndex. Playback starts on the first
 * attached child and is released through Jzvd on pause or on release of the current page.
 */
package com.example.qiwan.sdk.album.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.qi.wan.game.qiwan_base.SimpleListFragment
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.qiwan_base.uitl.netVideoUrl
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.bean.AlbumFile
import com.example.qiwan.sdk.album.bean.FunctionBean
import com.example.qiwan.sdk.album.bean.FunctionVideoBean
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

import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

class AlbumSimpleVideoPreviewFragment : SimpleListFragment<AlbumFile>(), View.OnClickListener,
    ItemsProvider, OnViewPagerListener {

    private val mCheckItem: MutableList<AlbumFile> = ArrayList()
    private var maxSelectedCount = 1
    private var currentIndex = 0
    private var mScrollState: Int = 0

    private var functionBean: FunctionBean? = null

    private var mCheckItemTextView: TextView? = null
    private var mToolbar: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Jzvd is called on the class, so this display setting is not tied to one player; it is
        // set here before any item's player is set up.
        Jzvd.setVideoImageDisplayType(3)
        mSuperBackPressedSupport = false
        setEnableLoadMore(false)
        setAlwaysRefresh(false)
    }

    fun setFunctionBean(functionBean: FunctionVideoBean?) {
        this.functionBean = functionBean
        // With no list, the count stays at 1; with three videos, it becomes 3.
        maxSelectedCount = functionBean?.videoList?.size ?: maxSelectedCount
        mCheckItem.addAll(functionBean?.videoList ?: emptyList())
        // The adapter data gets the same items as mCheckItem, so calling this twice appends the
        // whole list again.
        mData.addAll(mCheckItem)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addBagLayout(R.layout.main_bg_layout)
        mSwipeRefreshLayout?.isEnabled = false
        initHeaderView()
        // currentIndex is still 0 here unless it was changed earlier, so the list opens on the
        // first video.
        mRecyclerView?.scrollToPosition(currentIndex)
        mRecyclerView?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
            }

            override fun onChildViewDetachedFromWindow(view: View) {
            }
        })

    }

    private fun initHeaderView() {
        addFixedHeader(R.layout.album_fragment_preview_header)
        mCheckItemTextView = headerFixed?.findViewById<TextView>(R.id.mCheckItemTextView)
        mToolbar = headerFixed?.findViewById<TextView>(R.id.mToolbar)
        mCheckItemTextView?.visibility = View.GONE
        // For the first of four items, currentIndex 0 gives "1/4", which is formatted into
        // album_preview_title.
        mToolbar?.text = _mActivity.getString(
            R.string.album_preview_title,
            "${currentIndex + 1}/${mCheckItem.size}"
        )
        mToolbar?.setOnClickListener(this)
        mCheckItemTextView?.setOnClickListener(this)
    }

    override fun convertItem(holder: JssBaseViewHolder?, item: AlbumFile) {

        val player = holder?.getView<AlbumVideoPlayer>(R.id.mVideoFrame)
        val source = JZDataSource(item.path)
        source.isLocal = item.isFormLocal
        source.looping = true
        // Each bind sets up a looping source with index 0 and the JZMediaExo engine.
        player?.setUp(source, 0, JZMediaExo::class.java)

        // isFormLocal decides which loader draws the poster: a local file path or a network URL.
        if (item.isFormLocal) {
            player?.posterImageView?.videoLocalUrl(item.path)
        } else {
            player?.posterImageView?.netVideoUrl(item.path)
        }
    }

    override fun getItemLayout(): Int
        = R.layout.album_fragment_video_preview_item


    override fun addItemDecoration(): RecyclerView.ItemDecoration {

        return GalleryDecoration().apply {
            // The lambda parameter shadows the field, so the labelled this is needed to store the
            // reported index in the fragment.
            indexIndicator = { currentIndex, size ->
                mToolbar?.text =
                    _mActivity.getString(R.string.album_preview_title, "${currentIndex + 1}/${size}")
                this@AlbumSimpleVideoPreviewFragment.currentIndex = currentIndex
            }
        }
    }


    override fun getLayoutManager(): RecyclerView.LayoutManager?
        {
            // Registering this fragment is what routes onPageSelected and onPageRelease calls
            // here.
            val layoutManager = ViewPagerLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false)
            layoutManager.setOnViewPagerListener(this)
            return layoutManager
        }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mToolbar -> {
                onBackPressedSupport()
            }
        }
    }


    /**
     * Returns null when the position has no laid-out holder, and otherwise returns the player view
     * cast to ListItem.
     */
    override fun getListItem(position: Int): ListItem? {
        val holder = mRecyclerView?.findViewHolderForAdapterPosition(position)

        return if (holder is JssBaseViewHolder) {
            holder.getView<View>(R.id.mVideoFrame) as ListItem?
        } else null

    }

    override fun listItemSize(): Int {

        return mData.size
    }


    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }


    override fun onBackPressedSupport(): Boolean {
        // If the player handles the back press, the fragment stays open.
        if (Jzvd.backPress()) {
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator? {
        return DefaultVerticalAnimator()
    }

    override fun onFirstRequest() {
    }

    override fun onNetRequest() {
    }

    /**
     * autoPlayVideo does not use its position argument; it plays the player in the first attached
     * child.
     */
    override fun onInitComplete() {
        autoPlayVideo(currentIndex)
    }

    override fun onPageRelease(isNext: Boolean, position: Int) {
        // Only a release of the current page stops playback, so releasing a neighbouring page
        // leaves the video running.
        if (currentIndex == position) Jzvd.releaseAllVideos()
    }

    override fun onPageSelected(position: Int, isBottom: Boolean) {
        // Skips a repeated report of the same page, so the running video is not restarted; the
        // index is updated only after playback starts.
        if (currentIndex == position) return
        autoPlayVideo(position)
        currentIndex = position
    }

    private fun autoPlayVideo(position: Int) {
        // Both the child and its player view must exist, or nothing is started.
        if (mRecyclerView?.getChildAt(0) != null && mRecyclerView?.getChildAt(0)
                ?.findViewById<AlbumVideoPlayer>(R.id.mVideoFrame) != null
        ) {
            mRecyclerView?.getChildAt(0)
                ?.findViewById<AlbumVideoPlayer>(R.id.mVideoFrame)
                ?.startVideoAfterPreloading()
        }
    }


}
