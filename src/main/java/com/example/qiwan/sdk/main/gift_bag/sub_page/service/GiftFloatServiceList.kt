package com.example.qiwan.sdk.main.gift_bag.sub_page.service

/** /serviceMainList: the contact rows and the banner image URL above them. */
data class GiftFloatServiceList(
    val list: List<GiftFloatServiceItemList>? = null,
    val banner: String? = null
)
