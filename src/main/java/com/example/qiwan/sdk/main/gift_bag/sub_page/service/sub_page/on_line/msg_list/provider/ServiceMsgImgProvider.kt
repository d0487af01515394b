/*
 * Binds an image chat row that loads the trimmed content as the picture in mImg, and opens an
 * ImgPreviewPop for that same URL when mImg is tapped. The init block registers mImg as a
 * clickable child so its taps reach onChildClick.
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
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgImgBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import com.lxj.xpopup.XPopup

class ServiceMsgImgProvider : JssBaseItemProvider<OnLineMsgBean, JssBaseViewHolder>() {

    init {
        addChildClickViewIds(R.id.mImg)
    }
    override val itemViewType: Int
        get() = ServiceMsgImgBean.onItemType()

    override val layoutId: Int
        get() = R.layout.main_provider_service_img_msg_bean

    override fun convert(helper: JssBaseViewHolder?, item: OnLineMsgBean) {
        val model  = item.mChatModel
        // Records the bound position on the model, or 0 when there is no holder.
        model?.uiPos = helper?.layoutPosition ?: 0
        helper
            ?.setText(R.id.mServiceName, model?.serviceNick)
            ?.setText(R.id.mTime, model?.dateStr)
            ?.setImageNetUrlNor(R.id.mImg, model?.content?.trim() ?: "")
            ?.setImageNetUrl(R.id.mAvatar, model?.avatarImages ?: "")
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        if (view.id == R.id.mImg) {
            // Debouncing means repeated taps on one image open a single preview.
            if (DebouncingUtils.isValid(view)) {
                val model  = data.mChatModel
                val pop = ImgPreviewPop(context)
                // Trimmed the same way as in convert, so the preview shows the URL the row loaded.
                pop.imgUrl = model?.content?.trim() ?: ""

                // Falls back to 70% of the screen width only when there is no adapter or no
                // attached fragment.
                val width = adapter?.attachFragment?.requireView()?.width ?: (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
                // Height comes from the screen, not the fragment, and serves as both the maximum
                // and the fixed popup height; a 2340px screen at density 3 gives 2340 - 120 =
                // 2220px.
                val height = ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(40f)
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
