package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean

/** /serviceWorkOrderChatInfo */
class OnLineBeanInfo(val info: OnLineBean? = null)

/** A work order. state: "0" waiting, "1" being handled, "2" handed over (closed); loopTime: polling seconds. */
class OnLineBean(
    val work_id: String? = null,
    val orderNum: String? = null,
    val description: String? = null,
    val date: String? = null,
    val state: String? = null,
    val stateName: String? = null,
    val loopTime: Long = 2
) {
    fun onWaiting() = state == "0"
    fun isHanding() = state == "1"
    fun isHandOver() = state == "2"

    /** True while the order is open, so the state button ends it. */
    fun serviceEndUp() = !isHandOver()
    fun onLoopTime(): Long = if (loopTime > 0) loopTime else 2
}

/** /serviceWorkOrderChatAdd */
class ChatAddListBean(val list: List<ChatAddBean>? = null)

/** /serviceWorkOrderChatListPre and /serviceWorkOrderChatListNext; readList maps chatId to read text. */
class ChatListBeanLs(val list: List<ChatListBean>? = null, val readList: Any? = null)
