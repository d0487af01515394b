/*
 * Callback run when a call fails without being cancelled.
 */
package com.example.qi.wan.game.qiwan_base.net_work.callback

fun interface IFailure {
    fun onFailure()
}
