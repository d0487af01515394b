/*
 * Fluent builder that gathers a URL, parameters, flags, an optional request body and files, then
 * passes them all to OnFlowClient together with the DataConvert. Each setter returns the builder
 * and only overwrites or adds state. Call order matters where a step reads state: onQuery and
 * paramsJsonRaw only see params added before them.
 */
package com.example.qi.wan.game.qiwan_base.net_work.onFlow

import android.net.Uri

import com.blankj.utilcode.util.LogUtils
import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals
import com.example.qi.wan.game.qiwan_base.net_work.MediaTypeParse
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.google.gson.Gson

import java.io.File
import java.net.URI
import java.net.URISyntaxException
import java.util.WeakHashMap

import okhttp3.RequestBody

class OnFlowClientBuilder<T>(private val mConvert: DataConvert<T>) {
    private var mUrl: String? = null
    private val params = WeakHashMap<String, Any>()
    private var isHtmRes = false
    private var isAuthor = true
    private var mFile: File? = null
    private val mFiles = mutableListOf<File>()

    private var mBody: RequestBody? = null
    fun url(url: String?): OnFlowClientBuilder<T> {
        this.mUrl = url
        return this
    }

    fun url(url: Int): OnFlowClientBuilder<T> {
        // Resolves a string resource id through the app context.
        this.mUrl = SevenWAppGlobals.getContext().getString(url)
        return this
    }

    fun isHtmRes(isHtmRes: Boolean): OnFlowClientBuilder<T> {
        this.isHtmRes = isHtmRes
        return this
    }
    fun isAuthor(isAuthor: Boolean): OnFlowClientBuilder<T> {
        this.isAuthor = isAuthor
        return this
    }

    fun params(params: Map<String, Any>?): OnFlowClientBuilder<T> {
        // A null map throws NullPointerException from the !! assertion.
        this.params.putAll(params!!)
        return this
    }

    fun params(key: String, value: Any): OnFlowClientBuilder<T> {
        this.params[key] = value
        return this
    }

    /**
     * Appends params to mUrl without clearing them. For example, {a=1,b=2} builds "?a=1&b=2&",
     * which is trimmed to "?a=1&b=2"; with no params a bare "?" is appended. Pair order follows
     * the map's iteration.
     */
    fun onQuery(): OnFlowClientBuilder<T> {
        var param = "?"
        for ((k, v) in params) {
            param = param + k + "=" + v + "&"
        }
        if (param.indexOf("&") >= 0) {
            val index = param.lastIndexOf("&")
            param = param.substring(0, index)
        }
        mUrl = mUrl + param
        return this
    }

    fun file(file: File?) :OnFlowClientBuilder<T>{
        this.mFile =file
        return this
    }

    fun file(file:String?) :OnFlowClientBuilder<T>{
        this.mFile= File(file)
        return this
    }
    fun files(file:String?) :OnFlowClientBuilder<T>{
        this.mFiles.add(File(file))
        return this
    }
    @Throws(URISyntaxException::class)
    fun file(file: Uri?) :OnFlowClientBuilder<T>{
        // File(URI) throws IllegalArgumentException unless the Uri is an absolute file: URI.
        this.mFile=  File(URI(file.toString()))
        return this
    }

    /**
     * Serializes the params added so far into a JSON body, then empties params; a later raw() call
     * replaces this body.
     */
    fun paramsJsonRaw(): OnFlowClientBuilder<T> {
        val paramsJson = Gson().toJson(params)
        mBody = RequestBody.create(MediaTypeParse.getParse(), paramsJson)
        LogUtils.dTag("paramsJsonRaw","paramsJson $paramsJson")
        params.clear()
        return this
    }
    fun raw(raw: String?): OnFlowClientBuilder<T> {
        // A null string yields an empty body.
        mBody = RequestBody.create(MediaTypeParse.getParse(), raw?:"")
        return this
    }


    fun build(): OnFlowClient<T> {
        return OnFlowClient(mUrl, params,isHtmRes,isAuthor,mBody,mFile,mFiles,mConvert)
    }
}
