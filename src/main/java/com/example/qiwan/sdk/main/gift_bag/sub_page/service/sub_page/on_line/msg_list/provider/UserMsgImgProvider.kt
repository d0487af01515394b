/*
 * Shows an image message row in the online message list and opens a larger preview when the image
 * is tapped. convert fills the time, read status, image and avatar from the item's chat model.
 * onChildClick is reachable only for the view registered in init, and it builds an XPopup around
 * ImgPreviewPop using the same trimmed URL the row displayed.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.qi.wan.game.qiwan_base.multi.basic.JssBaseItemProvider
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgImgBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import com.lxj.xpopup.XPopup

class UserMsgImgProvider : JssBaseItemProvider<OnLineMsgBean, JssBaseViewHolder>() {

    init {
        // Without this registration onChildClick is never called for taps on the image.
        addChildClickViewIds(R.id.mImg)
    }

    override val itemViewType: Int get() = UserMsgImgBean.onItemType()

    override val layoutId: Int get() = R.layout.main_provider_user_msg_img

    override fun convert(helper: JssBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        // Stores this row's layout position on the chat model; a null holder stores 0.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        helper?.apply {
            setText(R.id.mTime, mChatModel?.dateStr)
                ?.setText(R.id.mReadingStatus, mChatModel?.isReadContent)
                ?.setImageNetUrlNor(R.id.mImg, (mChatModel?.content ?: "").trim())
                ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
        }
    }

    override fun onChildClick(
        helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            R.id.mImg -> {
                // Drops repeat taps on the same view inside the debounce window, so one tap opens
                // one popup.
                if (DebouncingUtils.isValid(view)) {
                    val mChatModel = data.mChatModel
                    // Falls back to 70% of the screen width only when there is no adapter or
                    // attached fragment; for example, 1080 px gives 756.
                    val overallWidth =
                        adapter?.attachFragment?.requireView()?.width ?: (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
                    // Leaves a 40 dp margin off the full screen height; for example, at density 3,
                    // 2340 px minus 120 px gives 2220.
                    val maxHeight = ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(40f)
                    val mPreviewPop =
                        ImgPreviewPop(context).apply {
                            imgUrl = (mChatModel?.content ?: "").trim()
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
