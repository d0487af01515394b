/*
 * Gson model of one gift banner entry; each property is filled from the JSON key of the same name.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.bag.bean

import com.google.gson.annotations.SerializedName

data class GiftBannerBean(
    @SerializedName("id")
    val id: Int,
    @SerializedName("type")
    val type: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("images")
    val images: String,
    @SerializedName("packageName")
    val packageName: String
)
