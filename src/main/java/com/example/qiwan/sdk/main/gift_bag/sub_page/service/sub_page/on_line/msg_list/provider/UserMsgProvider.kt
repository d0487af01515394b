/*
 * Shows a plain text message row in the online message list. It fills the title, time, read status
 * and avatar from the item's chat model and records the row's layout position on that model.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.provider

import com.example.qi.wan.game.qiwan_base.multi.basic.JssBaseItemProvider
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgBean

class UserMsgProvider : JssBaseItemProvider<OnLineMsgBean, JssBaseViewHolder>() {

    override val itemViewType: Int get() = UserMsgBean.onItemType()

    override val layoutId: Int get() = R.layout.main_provider_user_msg

    override fun convert(helper: JssBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        // Writes this row's layout position onto the chat model; with no holder it writes 0.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        // Null content becomes an empty string and is trimmed before it is shown as the title.
        val mContent = (mChatModel?.content ?: "").trim()
        helper?.apply {
            setText(R.id.mTitle, mContent)
                ?.setText(R.id.mTime, mChatModel?.dateStr)
                ?.setText(R.id.mReadingStatus, mChatModel?.isReadContent)
                ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
        }
    }

}
