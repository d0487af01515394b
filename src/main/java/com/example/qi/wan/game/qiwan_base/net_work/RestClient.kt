/*
 * Holds one request's settings and sends it through a shared Retrofit service built lazily from
 * the Configurator. post picks a form or raw-body call, and upload builds multipart parts. Both go
 * through enqueue, which signals the request start, optionally shows a JPlayLoader dialog, and
 * queues the call with RequestCallbacks. Callbacks are delivered by posting to the main looper;
 * params() only builds a query string and sends nothing.
 */
package com.example.qi.wan.game.qiwan_base.net_work

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.example.qi.wan.game.qiwan_base.config.Configurator
import com.example.qi.wan.game.qiwan_base.loader.JPlayLoader
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.ICancel
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.IRequest
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccessJsonRaw
import com.example.qi.wan.game.qiwan_base.net_work.callback.RequestCallbacks
import java.io.File
import java.net.URLConnection
import java.net.URLEncoder
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * One request made by RestClientBuilder; the answer goes to the callbacks on the main thread.
 */
class RestClient<T>(
    private val url: String?,
    private val params: HashMap<String, Any>,
    downloadDir: String?,
    extension: String?,
    private val name: String?,
    private val request: IRequest?,
    private val success: ISuccess<in T>?,
    private val cancel: ICancel?,
    private val successJsonRaw: ISuccessJsonRaw?,
    private val failure: IFailure?,
    private val error: IError?,
    private val body: RequestBody?,
    private val convert: DataConvert<T>,
    private val dataAuth: Boolean,
    private val file: File?,
    private val loader: Context?,
    files: MutableList<File>
) {
    companion object {
        @JvmStatic
        fun <T> builder(convert: DataConvert<T>) = RestClientBuilder(convert)

        /**
         * JvmName gives the String overload its own JVM name, since both builders would otherwise
         * erase to the same signature.
         */
        @JvmStatic
        @JvmName("builderStr")
        fun builder(convert: DataConvert<String>) = RestClientBuilder(convert)

        /** Built on first use from the Configurator: base URL, interceptors and cookie jar. */
        private val service: RestService by lazy {
            // The cookie jar and interceptors are read once, when the service is first used, so
            // later Configurator changes do not reach it.
            val client = OkHttpClient.Builder().cookieJar(Configurator.instance.cookieJar())
            // Null entries in the interceptor list are skipped.
            Configurator.instance.getInterceptors().forEach { if (it != null) client.addInterceptor(it) }
            Retrofit.Builder().baseUrl(Configurator.instance.getBaseUrl()).client(client.build())
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(RestService::class.java)
        }
    }

    /** Form POST of the signed fields, or of the JSON body set by paramsJson()/raw(). */
    fun post() = enqueue(if (body == null) service.post(url.orEmpty(), params) else service.postRaw(url.orEmpty(), body))

    /** Multipart POST: the signed fields as parts plus the file as the part "file". */
    fun upload() {
        // Each field becomes a text part via toString(). The file part is added only when file is
        // non-null; otherwise only the fields are sent.
        val parts = params.map { MultipartBody.Part.createFormData(it.key, it.value.toString()) } +
            listOfNotNull(file?.let {
                // The content type is guessed from the file name's extension, for example
                // photo.png gives image/png. An unknown extension leaves the body without a type.
                val type = URLConnection.guessContentTypeFromName(it.name)?.toMediaTypeOrNull()
                // The part's file name is name when set, otherwise the file's own name.
                MultipartBody.Part.createFormData("file", name ?: it.name, it.asRequestBody(type))
            })
        enqueue(service.upload(url.orEmpty(), parts))
    }

    /** The signed fields as one URL query string, in a one-element list. */
    fun params(): List<String> =
        listOf(params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value.toString(), "UTF-8") })

    private fun enqueue(call: Call<String>) {
        // The start callback and the loader dialog run before the call is queued, so both happen
        // on the caller's thread.
        request?.onRequestStart()
        // A dialog is shown only when a loader Context was given.
        if (loader != null) JPlayLoader.showLoading(loader)
        call.enqueue(RequestCallbacks(request, success, cancel, successJsonRaw, failure, dataAuth, error, convert))
    }
}
