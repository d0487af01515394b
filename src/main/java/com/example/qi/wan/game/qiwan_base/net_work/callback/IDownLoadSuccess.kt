/*
 * Success callback whose result is a String value.
 */
package com.example.qi.wan.game.qiwan_base.net_work.callback

interface IDownLoadSuccess : ISuccess<String>
