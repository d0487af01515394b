package com.example.qiwan.sdk.main.gift_bag.sub_page.service

/** One contact option; id picks the tap action, message is its unread count ("" or "0": none). */
data class GiftFloatServiceItemList(
    val id: String = "",
    val name: String = "",
    val description: String = "",
    val images: String? = null,
    var message: String? = null
) {
    val isOnMessage: Boolean
        get() = !message.isNullOrEmpty() && message != "0"
}
