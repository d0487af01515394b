package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

/** A sign-in way; isLogin "1" shows the logIn icon, else noLogin. */
data class AccountBandSettingList(
    @SerializedName("id") val id: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("isLogin") val isLogin: String?,
    @SerializedName("logIn") val logIn: String?,
    @SerializedName("noLogin") val noLogin: String?
)
