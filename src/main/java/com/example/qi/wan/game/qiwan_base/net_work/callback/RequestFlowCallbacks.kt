/*
 * Converts a raw response string into a NetResult instead of calling listeners. Null or empty
 * input becomes an Error. isHtmRes wraps the whole body as a JSON string literal, and with
 * isAuthor off the body comes back as compact JSON object text. Otherwise the CommonBean envelope
 * is checked, and its data field is returned as text for a String type or Gson-decoded to
 * mConvert. The unchecked casts rely on T matching what each branch builds.
 */
package com.example.qi.wan.game.qiwan_base.net_work.callback

import com.blankj.utilcode.util.LogUtils
import com.example.qi.wan.game.qiwan_base.net_work.bean.CommonBean
import com.example.qi.wan.game.qiwan_base.net_work.exception.ResultException
import com.example.qi.wan.game.qiwan_base.net_work.model.NetResult
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser

import java.lang.reflect.Type

class RequestFlowCallbacks<T>(
    private val mConvert:Type,
    private val isHtmRes:Boolean,
    private val isAuthor: Boolean
){
    private val gson = GsonBuilder().create()
    fun onConvert(call: String?):NetResult<T>{
        if(call.isNullOrEmpty()){
            val exception = ResultException("respond is null","respond is null")
            return NetResult.Error(exception)
        }
        // The body becomes a JSON string value and comes back with its quotes and escapes, e.g.
        // abc gives "abc" with the quote marks.
        if(isHtmRes){
            val oldMap = mutableMapOf<String,String>()

            oldMap["data"] = call?:""
            val newDataStr= gson.toJson(oldMap)
            val newDataJson = JsonParser().parse(newDataStr)
            val data = newDataJson.asJsonObject["data"].toString()
            return (NetResult.Success(data) as NetResult<T>)
        }else{
            // asJsonObject throws for a body that is not a JSON object, and nothing here catches
            // it.
            val data = JsonParser().parse(call)
                val asJsonObject = data.asJsonObject
            if(!isAuthor){
                return (NetResult.Success(asJsonObject.toString())) as NetResult<T>
            }else{
                val bean = gson.fromJson(data, CommonBean::class.java)
                if (bean.code == CommonBean.success) {

                    //json 原始数据 返回
                    if(mConvert == String::class.java || mConvert.javaClass.isPrimitive){
                         val  convertData = data.asJsonObject["data"]
                        LogUtils.d("CommonBean", "data $convertData")
                        return (if(convertData.isJsonPrimitive){
                            NetResult.Success(convertData.asString)
                        }else if(convertData.isJsonNull){
                            NetResult.Success("")
                        }else if(convertData.isJsonObject || convertData.isJsonArray){
                            NetResult.Success(convertData.toString())
                        }else{
                            NetResult.Success(convertData.asString)
                        }) as NetResult<T>
                    }

                    val convertData = data.asJsonObject["data"]
                    LogUtils.dTag("getNewsDetail","gson.toJson(data) "+gson.toJson(convertData))
                    // An empty object or array becomes an Error with code -100 and the server's
                    // message; no ignore option applies here.
                    if((convertData != null && gson.toJson(convertData) == "[]")||(convertData != null && gson.toJson(
                            convertData
                        ) == "{}")){
                        val exception = ResultException("-100",bean.message)
                        return NetResult.Error(exception)
                    }

                    return (NetResult.Success<T>(gson.fromJson(asJsonObject["data"], mConvert))) as NetResult<T>
                } else {
                    // A non-200 code is carried as its decimal text with the server's message.
                    val exception = ResultException(bean.code.toString(),bean.message)
                    return NetResult.Error(exception)
                }
            }
        }
    }
}
