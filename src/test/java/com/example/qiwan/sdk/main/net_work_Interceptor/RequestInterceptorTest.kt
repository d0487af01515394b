package com.example.qiwan.sdk.main.net_work_Interceptor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.server.ApiServer
import java.net.URLDecoder
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestInterceptorTest {
    @get:Rule
    val sdk = SdkHarness()

    @Test
    fun expiredTokenBroadcastsAndClearsTheUser() {
        sdk.logIn()
        sdk.server.routes["/userMainCenter"] = { throw ApiServer.ApiError(400, "token expired") }
        var got: Intent? = null
        LocalBroadcastManager.getInstance(sdk.app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                got = intent
            }
        }, IntentFilter("user_out_of_token"))
        // A signed request as the SDK sends it, through a client with the interceptor alone.
        val form = FormBody.Builder()
        for (pair in RestClient.builder(DataConvert<String>()).url("/userMainCenter").build().params()[0].split('&')) {
            val kv = pair.split('=', limit = 2)
            form.add(kv[0], URLDecoder.decode(kv[1], "UTF-8"))
        }
        val client = OkHttpClient.Builder().addInterceptor(RequestInterceptor()).build()
        val body = client.newCall(Request.Builder().url(sdk.server.baseUrl + "userMainCenter").post(form.build()).build())
            .execute().body!!.string()
        assertTrue(body, "\"code\":400" in body)
        val intent = sdk.await { got }
        assertTrue(intent.getBooleanExtra("GiftBagV2Result", false))
        assertTrue(UserInfo.isLoginOut())
    }

    @Test
    fun otherAnswersKeepTheUser() {
        sdk.logIn()
        val form = FormBody.Builder()
        for (pair in RestClient.builder(DataConvert<String>()).url("/config").build().params()[0].split('&')) {
            val kv = pair.split('=', limit = 2)
            form.add(kv[0], URLDecoder.decode(kv[1], "UTF-8"))
        }
        val client = OkHttpClient.Builder().addInterceptor(RequestInterceptor()).build()
        client.newCall(Request.Builder().url(sdk.server.baseUrl + "config").post(form.build()).build()).execute().close()
        sdk.await { Unit }
        assertEquals("7", UserInfo.getUserid())
    }
}
