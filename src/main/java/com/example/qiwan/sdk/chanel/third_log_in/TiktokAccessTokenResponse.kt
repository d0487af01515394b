package com.example.qiwan.sdk.chanel.third_log_in

import com.google.gson.annotations.SerializedName

/** The TikTok token endpoint's answer. */
class TiktokAccessTokenResponse(@SerializedName("open_id") val openId: String? = null)
