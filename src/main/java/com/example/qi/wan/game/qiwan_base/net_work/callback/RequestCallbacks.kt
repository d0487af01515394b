/*
 * Turns a Retrofit string response into calls on optional listeners, checking each for null before
 * use. With dataAuth off, a successful body goes unparsed to the raw JSON listener. With it on,
 * the body is read as a CommonBean envelope, and on code 200 its data field goes as text to the
 * raw listener for a String type, or Gson-decoded to SUCCESS otherwise. Rejections and errors go
 * to ERROR, and transport failures go to FAILURE or ICancel.
 */
package com.example.qi.wan.game.qiwan_base.net_work.callback

import android.text.TextUtils
import android.util.Log

import androidx.arch.core.executor.ArchTaskExecutor

import com.blankj.utilcode.util.LogUtils
import com.example.qi.wan.game.qiwan_base.loader.JPlayLoader
import com.example.qi.wan.game.qiwan_base.net_work.bean.CommonBean
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.google.gson.Gson
import com.google.gson.JsonParser

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * dataAuth has a default but sits before ERROR and mConvert, so positional callers must still pass
 * it.
 */
class RequestCallbacks<T> constructor(
    private var REQUEST: IRequest?,
    private var SUCCESS: ISuccess<in T>?,
    private var mICancel: ICancel?,
    private var SUCCESSJsonRaw: ISuccessJsonRaw?,
    private var FAILURE: IFailure?,
    private val dataAuth: Boolean = false,
    private var ERROR: IError?,
    private var mConvert: DataConvert<T>
) : Callback<String> {
    private val gson = Gson()
    override fun onResponse(call: Call<String>, response: Response<String>) {
        // Runs before any branch, so the loader is hidden even when the body is rejected or
        // parsing throws.
        onRequestFinish()
        if (response.isSuccessful) {
            try {
                // Raw mode: no envelope check, and SUCCESS is never called.
                if (!dataAuth) {
                    if (SUCCESSJsonRaw != null) {
                        SUCCESSJsonRaw!!.onSuccess(response.body())
                    }
                } else {
                    Log.d("onResponse", "response " + response.body())
                    val convertClass = mConvert.clazz
                    val data = JsonParser().parse(response.body())
                    val bean = gson.fromJson(data, CommonBean::class.java)
                    LogUtils.dTag("onResponse " + bean.message)
                    // Compares with the companion constant 200, not with the success flag of the
                    // body.
                    if (bean.code == CommonBean.success) {
                        val convertData = data.asJsonObject["data"]
                        // Only a missing data key gives null here; an explicit JSON null arrives
                        // as JsonNull and goes on.
                        if (convertData == null) {
                            if (convertClass == String::class.java) {
                                if (SUCCESSJsonRaw != null) {
                                    SUCCESSJsonRaw!!.onSuccess("")
                                }
                            } else {
                                if (SUCCESS != null) {
                                    val asJsonObject = data.asJsonObject
                                    SUCCESS!!.onSuccess(gson.fromJson(asJsonObject["data"], convertClass))
                                }
                            }
                            return
                        }
                        // Empty data counts as an error unless ignoreRes is set, e.g.
                        // {"code":200,"data":[]} calls onError(200, fallback text).
                        if((convertData != null && gson.toJson(convertData) == "[]")||(convertData !=
                                    null && gson.toJson(
                                convertData
                            ) == "{}")){

                            if(!mConvert.ignoreRes){
                                ERROR?.onError(bean.code, bean.message.let { if(it.isNullOrEmpty()) "请求失败" else it }?:"请求失败")
                                return
                            }
                        }

                        if (convertClass == String::class.java) {
                            if (SUCCESSJsonRaw != null) {
                                // A JSON string arrives unquoted, e.g. "abc" gives abc; objects,
                                // arrays and JSON null arrive as their JSON text.
                                if(convertData.isJsonPrimitive){
                                    SUCCESSJsonRaw!!.onSuccess(convertData.asString)
                                }else{
                                    SUCCESSJsonRaw!!.onSuccess(convertData.toString())
                                }
                            }
                        } else {
                            if (SUCCESS != null) {
                                val asJsonObject = data.asJsonObject
                                // Decoding by Type lets a generic type reach the data field.
                                SUCCESS!!.onSuccess(gson.fromJson(asJsonObject["data"], convertClass))
                            }
                        }
                    } else {
                        // A non-200 code passes the server's code and message, with a fixed
                        // fallback text when the message is empty.
                        ERROR?.onError(bean.code, bean.message.let { if(TextUtils.isEmpty(it)) "数据异常" else it }?:"数据异常")
                    }
                }
            } catch (e: Exception) {
                // Any exception, including one thrown by a listener, is reported as code 3000; a
                // missing message becomes the text null.
                e.printStackTrace()
                if (ERROR != null) {
                    ERROR!!.onError(3000, e.message.toString())
                }
            }
        } else {
            if (ERROR != null) {
                // An HTTP status outside 2xx passes the status code and reason phrase.
                ERROR!!.onError(response.code(), response.message())
            }
        }
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        LogUtils.d("onResponse " + t.message)
        // Cancellation and transport errors reach different listeners; only this path calls
        // REQUEST.onRequestEnd.
        if (!call.isCanceled) {
            if (FAILURE != null) {
                FAILURE!!.onFailure()
            }
        } else {
            if (mICancel != null) {
                mICancel!!.onCancel()
            }
        }
        if (REQUEST != null) {
            REQUEST!!.onRequestEnd()
        }
        onRequestFinish()
    }

    /**
     * 完成请求
     */
    private fun onRequestFinish() {
        // Posting makes stopLoading run on the main thread, whichever thread delivered the
        // callback.
        ArchTaskExecutor.getInstance().executeOnMainThread { JPlayLoader.stopLoading() }
    }

}
