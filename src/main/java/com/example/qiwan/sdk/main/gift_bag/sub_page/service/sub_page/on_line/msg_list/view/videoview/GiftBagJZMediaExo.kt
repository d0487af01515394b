package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.view.videoview

import com.example.qiwan.video_player.jzvd.JZMediaSystem
import com.example.qiwan.video_player.jzvd.Jzvd

/** The chat player's decoder (made by Jzvd through this constructor): JZMediaSystem's MediaPlayer. */
class GiftBagJZMediaExo(jzvd: Jzvd) : JZMediaSystem(jzvd)
