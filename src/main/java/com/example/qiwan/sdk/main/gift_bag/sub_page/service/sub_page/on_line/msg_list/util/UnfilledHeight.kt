package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.util

/** Told the empty height under the last message, so a panel moves the content only by what the list fills. */
interface UnfilledHeight {
    fun setUnfilledHeight(newUnfilledHeight: Int)
}
