/*
 * Start and end hooks; RequestCallbacks calls the end after failures.
 */
package com.example.qi.wan.game.qiwan_base.net_work.callback

interface IRequest {
    fun onRequestStart()
    fun onRequestEnd()
}
