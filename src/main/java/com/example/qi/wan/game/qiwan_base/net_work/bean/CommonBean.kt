/*
 * Server response envelope the request callbacks parse: a status code, extra text, a success flag
 * and a message with a localized default.
 */
package com.example.qi.wan.game.qiwan_base.net_work.bean

import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals
import com.example.qiwan.sdk.R
import com.google.gson.annotations.SerializedName

data class CommonBean constructor(
    @SerializedName("code") var code: Int,
    @SerializedName("extend") val extend: String,
    val success: Boolean,
    @SerializedName("message") val message: String?
        = SevenWAppGlobals.getContext().getString(R.string.f_base_data_exception)
) {
    companion object {
        /**
         * Callbacks compare the code field with this to accept the data.
         */
        const val success = 200
    }
}
