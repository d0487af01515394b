/*
 * Retrofit endpoint declarations where every call takes its target through @Url, so one interface
 * serves any path. Parameters arrive as a WeakHashMap or as prebuilt OkHttp bodies and parts. All
 * calls but download return the raw body as a String, leaving parsing to the caller.
 */
package com.example.qi.wan.game.qiwan_base.net_work.onFlow

import java.util.WeakHashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface FlowService {

    @GET
    suspend  fun get(@Url url: String, @QueryMap params: WeakHashMap<String, Any>): String

    @GET
    @Streaming
    suspend fun download(@Url url: String, @QueryMap params: WeakHashMap<String, Any>): ResponseBody

    /**
     * Sends params as URL query parameters on a POST, not as a form body.
     */
    @POST
    suspend fun postQuery(@Url url: String, @QueryMap params: WeakHashMap<String, Any>): String

    @FormUrlEncoded
    @POST
    suspend fun post(@Url url: String, @FieldMap params: WeakHashMap<String, Any>): String


    @FormUrlEncoded
    @PUT
    suspend fun put(@Url url: String, @FieldMap params: WeakHashMap<String, Any>): String

    /**
     * The body is sent as-is; its content type comes from the RequestBody.
     */
    @PUT
    suspend fun putRaw(@Url url: String, @Body body: RequestBody): String

    @POST
    suspend fun postRaw(@Url url: String, @Body body: RequestBody): String

    @DELETE
    suspend fun delete(@Url url: String, @QueryMap params: WeakHashMap<String, Any>): String


    @Multipart
    @POST
    suspend fun upload22(@Url url: String, @Part partLis: MutableList<MultipartBody.Part>): String

    @Multipart
    @POST
    suspend fun uploadMulti(@Url url: String, @Part partLis: MutableList<MultipartBody.Part>): String

    @Multipart
    @POST
    suspend fun upload(@Url url: String,@PartMap map: WeakHashMap<String, String>, @Part file: MultipartBody.Part): String
}
