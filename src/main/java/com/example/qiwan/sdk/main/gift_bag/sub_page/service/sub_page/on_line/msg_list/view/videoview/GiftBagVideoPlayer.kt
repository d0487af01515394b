package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.view.videoview

import android.content.Context
import android.util.AttributeSet
import com.example.qiwan.video_player.jzvd.Jzvd

/** The chat's video player (VideoViewPop). */
class GiftBagVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Jzvd(context, attrs)
