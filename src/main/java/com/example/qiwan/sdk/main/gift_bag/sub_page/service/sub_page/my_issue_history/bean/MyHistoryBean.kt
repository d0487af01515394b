package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history.bean

/** A work order: state "2" is answered; unread counts the replies not yet read. */
data class MyHistoryBean(
    val work_id: String? = null,
    val orderNum: String? = null,
    val date: String? = null,
    val description: String? = null,
    val state: String? = null,
    val stateName: String? = null,
    val avatarImages: String? = null,
    val unread: String? = null
) {
    /** Badge text, null when nothing is unread. */
    fun onReadNum(): String? = unread?.takeIf { it.isNotEmpty() && it != "0" }
}
