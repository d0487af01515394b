/*
 * One question shown under the sign-in rows of the account-binding page, with its title and
 * description text; Gson may leave either null.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

data class AccountBandSettingQuestion(
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?
)
