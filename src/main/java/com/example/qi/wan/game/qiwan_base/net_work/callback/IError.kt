/*
 * Receives a numeric code and text when a response is rejected.
 */
package com.example.qi.wan.game.qiwan_base.net_work.callback

fun interface IError {
    fun onError(code: Int, msg: String)
}
