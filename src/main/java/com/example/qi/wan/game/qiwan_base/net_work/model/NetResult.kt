/*
 * Result hierarchy for network calls: typed or string success, or an error carrying a
 * ResultException.
 */
package com.example.qi.wan.game.qiwan_base.net_work.model

import com.example.qi.wan.game.qiwan_base.net_work.exception.ResultException

open class NetResult<out T> {
    //成功
    data class Success<T>(val data: T) : NetResult<T>()
    data class SuccessStr(val data: String) : NetResult<String>()
    //错误
    data class Error(val exception: ResultException) : NetResult<Nothing>()
}
