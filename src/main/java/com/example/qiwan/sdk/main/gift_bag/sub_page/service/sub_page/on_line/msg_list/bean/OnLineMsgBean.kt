/*
 * Maps each chat message to a list row whose item type picks the provider that draws it. onCreate
 * chooses the row class from the sender and the contenttype. Each subclass returns a fixed number
 * from a static onItemType, which can be read without an instance. Types 1 to 3 are the user's
 * text, image and video rows. Types 4 to 8 are the service's text, image, video, sticker and
 * FAQ-guide rows.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean

import com.example.qi.wan.game.qiwan_base.multi.JssNewMultiItemEntity
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean.ChatListBean

/** A chat row: the message and the provider (item type) that draws it. */
abstract class OnLineMsgBean(val mChatModel: ChatListBean?) : JssNewMultiItemEntity {
    companion object {
        /** The row for a message by sender and contenttype; null for a type no provider draws. */
        @JvmStatic
        fun onCreate(bean: ChatListBean): OnLineMsgBean? {
            // The sender matters only for contenttype 0 to 2. Stickers and FAQ guides always get a
            // service row, even when isOnUserId is true. For example, a user text with contenttype
            // "0" becomes UserMsgBean with item type 1, while the same text from the service
            // becomes ServiceMsgBean with item type 4.
            val user = bean.isOnUserId
            return when (bean.contenttype) {
                "0" -> if (user) UserMsgBean(bean) else ServiceMsgBean(bean)
                "1" -> if (user) UserMsgImgBean(bean) else ServiceMsgImgBean(bean)
                "2" -> if (user) UserVideoBean(bean) else ServiceMsgVideoBean(bean)
                "3" -> ServiceMsgEmjBean(bean)
                "4" -> ServiceMoreMsgBean(bean)
                else -> null
            }
        }
    }
}

/**
 * The eight row classes have the distinct item types 1 to 8, one each. A new row class needs a new
 * number.
 */
class UserMsgBean(m: ChatListBean?) : OnLineMsgBean(m) {
    override val itemType get() = onItemType()
    companion object { @JvmStatic fun onItemType() = 1 }
}

class UserMsgImgBean(m: ChatListBean?) : OnLineMsgBean(m) {
    override val itemType get() = onItemType()
    companion object { @JvmStatic fun onItemType() = 2 }
}

class UserVideoBean(m: ChatListBean?) : OnLineMsgBean(m) {
    override val itemType get() = onItemType()
    companion object { @JvmStatic fun onItemType() = 3 }
}

class ServiceMsgBean(m: ChatListBean?) : OnLineMsgBean(m) {
    override val itemType get() = onItemType()
    companion object { @JvmStatic fun onItemType() = 4 }
}

class ServiceMsgImgBean(m: ChatListBean?) : OnLineMsgBean(m) {
    override val itemType get() = onItemType()
    companion object { @JvmStatic fun onItemType() = 5 }
}

class ServiceMsgVideoBean(m: ChatListBean?) : OnLineMsgBean(m) {
    override val itemType get() = onItemType()
    companion object { @JvmStatic fun onItemType() = 6 }
}

class ServiceMsgEmjBean(m: ChatListBean?) : OnLineMsgBean(m) {
    override val itemType get() = onItemType()
    companion object { @JvmStatic fun onItemType() = 7 }
}

class ServiceMoreMsgBean(m: ChatListBean?) : OnLineMsgBean(m) {
    override val itemType get() = onItemType()
    companion object { @JvmStatic fun onItemType() = 8 }
}
