/*
 * Gson wrapper that holds the banner entries found under the JSON key "list".
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.bag.bean

import com.google.gson.annotations.SerializedName

data class GiftBannerBeanLs(@SerializedName("list") val list: List<GiftBannerBean>)
