/*
 * Callback run when a Retrofit call ends by cancellation.
 */
package com.example.qi.wan.game.qiwan_base.net_work.callback

interface ICancel {
    fun onCancel()
}
