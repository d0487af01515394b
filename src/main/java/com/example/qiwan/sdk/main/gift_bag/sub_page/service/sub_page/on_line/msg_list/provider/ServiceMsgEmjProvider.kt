/*
 * Binds a chat row that loads the trimmed message content as a network image into mEmj, next to
 * the service nickname, time and avatar, and records the bound position on the model.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.provider

import com.example.qi.wan.game.qiwan_base.multi.basic.JssBaseItemProvider
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgEmjBean

class ServiceMsgEmjProvider : JssBaseItemProvider<OnLineMsgBean, JssBaseViewHolder>() {
    override val itemViewType: Int
        get() = ServiceMsgEmjBean.onItemType()

    override val layoutId: Int
        get() = R.layout.main_provider_service_emj_msg_bean

    override fun convert(helper: JssBaseViewHolder?, item: OnLineMsgBean) {
        val model  = item.mChatModel
        model?.uiPos = helper?.layoutPosition ?: 0
        // A null model or content gives an empty image URL instead of null.
        val title = model?.content?.trim() ?: ""
        helper
            ?.setImageNetUrl(R.id.mEmj, title)
            ?.setText(R.id.mServiceName, model?.serviceNick)
            ?.setText(R.id.mTime, model?.dateStr)
            ?.setImageNetUrl(R.id.mAvatar, model?.avatarImages ?: "")
    }
}
