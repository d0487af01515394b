/*
 * Shows a video message row in the online message list and plays the video in a popup when its
 * preview is tapped. convert fills the time, read status, preview image and avatar from the chat
 * model. onChildClick is reachable only for the view registered in init; it sizes an XPopup to the
 * attached fragment's width and the full screen height, then shows VideoViewPop.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.qi.wan.game.qiwan_base.multi.basic.JssBaseItemProvider
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.UserVideoBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import com.lxj.xpopup.XPopup

class UserMsgVideoProvider : JssBaseItemProvider<OnLineMsgBean, JssBaseViewHolder>() {

    init {
        // Without this registration, taps on the video preview never reach onChildClick.
        addChildClickViewIds(R.id.mVideo)
    }

    override val itemViewType: Int get() = UserVideoBean.onItemType()

    override val layoutId: Int get() = R.layout.main_provider_user_video

    override fun convert(helper: JssBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        // Records this row's layout position on the chat model, or 0 without a holder.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        helper?.apply {
            setText(R.id.mTime, mChatModel?.dateStr)
                ?.setText(R.id.mReadingStatus, mChatModel?.isReadContent)
                ?.setImageNetUrlNor(R.id.mVideo, (mChatModel?.content ?: "").trim())
                ?.setImageNetUrl(R.id.mAvatar,mChatModel?.avatarImages?:"")
        }
    }

    override fun onChildClick(
        helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        val mFragment = adapter?.attachFragment
        when (view.id) {
            R.id.mVideo -> {
                // Unlike the image row there is no width fallback, so with no attached fragment
                // the tap is ignored.
                if (DebouncingUtils.isValid(view) && null != mFragment) {
                    val overallWidth = mFragment.requireView().width
                    // Uses the full screen height with no margin, and the popup height is set to
                    // the same value.
                    val maxHeight = ScreenUtils.getAppScreenHeight()
                    val mPreviewPop =
                        VideoViewPop(context).apply {
                            // Cover and playback path both come from the trimmed video field; null
                            // gives an empty string.
                            mVideoCoverPath = (data.mChatModel?.video ?: "").trim()
                            mVideoPath = (data.mChatModel?.video ?: "").trim()
                        }
                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(overallWidth)
                        .maxHeight(maxHeight)
                        .popupHeight(maxHeight)
                        .asCustom(mPreviewPop)
                        .show()
                }
            }

            else -> {}
        }
    }
}
