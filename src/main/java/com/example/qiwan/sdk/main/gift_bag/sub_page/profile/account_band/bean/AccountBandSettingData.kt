package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

/** The account-binding page: one row per way to sign in, and the questions shown below them. */
data class AccountBandSettingData(
    @SerializedName("list") val list: List<AccountBandSettingList>?,
    @SerializedName("questionList") val questionList: List<AccountBandSettingQuestion>?
)
