/*
 * Holds one system message, parsed by Gson from the JSON keys title, avatarImages, date and
 * content.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.sys_msg

import com.google.gson.annotations.SerializedName

data class SysMsgBean(@SerializedName("title") val title: String, @SerializedName("avatarImages") val avatarImages: String, @SerializedName("date") val date: String, @SerializedName("content") val content: String)
