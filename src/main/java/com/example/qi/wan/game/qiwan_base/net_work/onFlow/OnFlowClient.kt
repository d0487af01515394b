package com.example.qi.wan.game.qiwan_base.net_work.onFlow

import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import java.io.File
import java.util.WeakHashMap
import okhttp3.RequestBody

/**
 * A request built by OnFlowClientBuilder.
 */
class OnFlowClient<T>(
    val url: String?,
    val params: WeakHashMap<String, Any>,
    val isHtmRes: Boolean,
    val isAuthor: Boolean,
    val body: RequestBody?,
    val file: File?,
    val files: MutableList<File>,
    val convert: DataConvert<T>
)
