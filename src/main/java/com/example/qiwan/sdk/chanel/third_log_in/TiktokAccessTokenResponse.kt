package com.example.qiwan.sdk.chanel.third_log_in

import com.google.gson.annotations.SerializedName

/** The TikTok token endpoint's answer. */
class TiktokAccessTokenResponse(
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("open_id") val openId: String? = null,
    @SerializedName("scope") val scope: String? = null
)
