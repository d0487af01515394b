package com.example.qiwan.sdk.main.gift_bag.sub_page.profile

import com.google.gson.annotations.SerializedName

/** One row of the profile page; id "1".."5" picks what a tap opens. */
data class UserProfileFun(
    @SerializedName("id") val id: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("description") var description: String?,
    @SerializedName("images") val images: String?
)
