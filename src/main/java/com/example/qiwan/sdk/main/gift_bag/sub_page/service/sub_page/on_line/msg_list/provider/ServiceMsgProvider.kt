/*
 * Binds a plain text chat row, putting the trimmed content into mTitle along with the service
 * nickname, time and avatar, and records the bound position on the model.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.provider

import com.example.qi.wan.game.qiwan_base.multi.basic.JssBaseItemProvider
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgBean

class ServiceMsgProvider : JssBaseItemProvider<OnLineMsgBean, JssBaseViewHolder>() {
    override val itemViewType: Int
        get() = ServiceMsgBean.onItemType()

    override val layoutId: Int
        get() = R.layout.main_provider_service_msg_bean

    override fun convert(helper: JssBaseViewHolder?, item: OnLineMsgBean) {
        val model  = item.mChatModel
        model?.uiPos = helper?.layoutPosition ?: 0
        // A missing model or content shows an empty title instead of null, and whitespace at
        // either end is trimmed.
        val title = model?.content?.trim() ?: ""
        helper
            ?.setText(R.id.mTitle, title)
            ?.setText(R.id.mServiceName, model?.serviceNick)
            ?.setText(R.id.mTime, model?.dateStr)
            ?.setImageNetUrl(R.id.mAvatar, model?.avatarImages ?: "")
    }
}
