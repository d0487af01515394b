package com.example.qi.wan.game.qiwan_base.net_work

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

object MediaTypeParse {
    /** Media type of the JSON bodies sent by paramsJson() and raw(). */
    fun getParse(): MediaType = "application/json; charset=utf-8".toMediaType()
}
