/*
 * Binds a video chat row whose mVideo view shows the trimmed content as a cover image, and opens a
 * VideoViewPop when mVideo is tapped. The init block registers mVideo so its taps reach
 * onChildClick. convert records the bound position on the model on each bind. The popup is shown
 * only when the adapter has an attached fragment, and that fragment's view width bounds the popup.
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
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgVideoBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import com.lxj.xpopup.XPopup

class ServiceMsgVideoProvider : JssBaseItemProvider<OnLineMsgBean, JssBaseViewHolder>() {

    init {
        addChildClickViewIds(R.id.mVideo)
    }
    override val itemViewType: Int
        get() = ServiceMsgVideoBean.onItemType()

    override val layoutId: Int
        get() = R.layout.main_provider_service_video_bean

    override fun convert(helper: JssBaseViewHolder?, item: OnLineMsgBean) {
        val model  = item.mChatModel
        model?.uiPos = helper?.layoutPosition ?: 0
        // In the row the cover comes from content; an empty string is used when the model or
        // content is null.
        val coverImg = model?.content?.trim() ?: ""
        helper
            ?.setText(R.id.mServiceName, model?.serviceNick)
            ?.setText(R.id.mTime, model?.dateStr)
            ?.setImageNetUrlNor(R.id.mVideo, coverImg)
            ?.setImageNetUrl(R.id.mAvatar, model?.avatarImages ?: "")
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        if (view.id == R.id.mVideo) {
            val fragment = adapter?.attachFragment
            // Needs an attached fragment, so unlike the image and more-message rows there is no
            // screen-width fallback; without a fragment the tap does nothing.
            if (DebouncingUtils.isValid(view) && fragment != null) {
                val width = fragment.requireView().width
                // The full app screen height is used as both the maximum and the fixed popup
                // height.
                val height = ScreenUtils.getAppScreenHeight()

                val pop = VideoViewPop(context)

                val model  = data.mChatModel
                // A null model or video field gives an empty path instead of null.
                val remoteVideoPath = model?.video ?: ""
                pop.mVideoCoverPath=remoteVideoPath.trim()
                val remoteCoverPath = model?.video ?: ""
                pop.mVideoPath = remoteCoverPath.trim()

                XPopup.Builder(context)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .maxWidth(width)
                    .maxHeight(height)
                    .popupHeight(height)
                    .asCustom(pop)
                    .show()
            }
        }
    }
}
