package com.example.qiwan.sdk.main.gift_bag.sub_page.profile

import com.google.gson.annotations.SerializedName

/** The user center: the header's avatar, nick name and user id, and the rows below it. */
data class UserProfileBean(
    @SerializedName("avatar") val avatar: String?,
    @SerializedName("nick") val nick: String?,
    @SerializedName("userid") val userid: String?,
    @SerializedName("list") val list: List<UserProfileFun>?
)
