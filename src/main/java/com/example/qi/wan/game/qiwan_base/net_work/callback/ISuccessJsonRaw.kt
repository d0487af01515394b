package com.example.qi.wan.game.qiwan_base.net_work.callback

/**
 * json 数据
 */
fun interface ISuccessJsonRaw : ISuccess<String?>
