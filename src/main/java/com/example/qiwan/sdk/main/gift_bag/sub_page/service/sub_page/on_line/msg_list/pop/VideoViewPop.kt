/*
 * A bottom popup that plays a looping video from mVideoPath, with mVideoCoverPath as its poster,
 * capped at 70% of the app screen height. Both paths are read once in onCreate. onCreate sets up
 * GiftBagVideoPlayer with GiftBagJZMediaExo and starts playback at once. Dismissing the popup
 * releases all Jzvd videos, then calls hideSysUI on an AppCompatActivity host.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.qiwan_base.uitl.hideSysUI
import com.example.qi.wan.game.qiwan_base.uitl.netVideoUrl
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagJZMediaExo
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagVideoPlayer
import com.example.qiwan.video_player.jzvd.JZDataSource
import com.example.qiwan.video_player.jzvd.Jzvd
import com.lxj.xpopup.core.BottomPopupView

/**
 * @Description: 视频预览弹窗
 */
class VideoViewPop(context: Context) : BottomPopupView(context), View.OnClickListener {

    var mVideoPath:String=""
    var mVideoCoverPath:String=""
    private var mGiftBagVideoPlayer:GiftBagVideoPlayer?=null

    override fun getImplLayoutId(): Int {
        return R.layout.main_service_video_view_pop
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mClose -> dismiss()
            else -> {}
        }
    }

    override fun onCreate() {
        super.onCreate()

        val ids:IntArray=intArrayOf(
            R.id.mClose
        )
        for (id in ids) {
            // A missing view is skipped instead of throwing.
            val view:View? = findViewById<View>(id)
            view?.setOnClickListener(this)
        }

        mGiftBagVideoPlayer=findViewById(R.id.mGiftBagVideoPlayer)

        val jzDataSource:JZDataSource=JZDataSource(mVideoPath)
        // Looping makes playback restart from the beginning when it reaches the end.
        jzDataSource.looping=true

        mGiftBagVideoPlayer?.setUp(jzDataSource, 0, GiftBagJZMediaExo::class.java)
        mGiftBagVideoPlayer?.posterImageView?.netVideoUrl(mVideoCoverPath)

        mGiftBagVideoPlayer?.startVideo()
    }

    override fun getMaxHeight(): Int {
        return (ScreenUtils.getAppScreenHeight() * 0.7f).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()

        // This is called on the Jzvd class, so it is not limited to this popup's player.
        Jzvd.releaseAllVideos()

        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).hideSysUI()
        }
    }

}
