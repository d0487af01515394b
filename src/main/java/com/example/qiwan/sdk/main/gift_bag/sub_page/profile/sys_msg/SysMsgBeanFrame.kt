/*
 * Wraps the response's list array of system messages for SysMsgFragment to unpack.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.sys_msg

import com.google.gson.annotations.SerializedName

data class SysMsgBeanFrame (@SerializedName("list") val list: List<SysMsgBean>)
