/*
 * Response envelope: error code, error message and a typed payload.
 */
package com.example.qi.wan.game.qiwan_base.net_work.model

data class BaseModel<out T> (val errorCode:Int,val errorMsg:String,val data:T)
