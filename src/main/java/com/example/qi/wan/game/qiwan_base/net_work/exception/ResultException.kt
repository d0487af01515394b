package com.example.qi.wan.game.qiwan_base.net_work.exception

/**
 * 通用异常
 */
class ResultException(var errCode: String?, var msg: String?) : Exception(msg)
