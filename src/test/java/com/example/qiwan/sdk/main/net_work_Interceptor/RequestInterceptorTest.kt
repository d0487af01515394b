/*
 * Sends requests through RestClient to the fake server and checks what the request interceptor
 * does with the answer. A 400 "token expired" error reaches the error callback, is broadcast
 * locally as user_out_of_token with GiftBagV2Result set to true, logs the user out and is shown as
 * a toast. An ordinary answer leaves the logged-in user in place.
 */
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

    /**
     * Folds both callbacks into one pair: 0 with the raw body on success, or the error's code and
     * message. It then waits until one of them has fired.
     */
    private fun post(path: String): Pair<Int, String> {
        var error: Pair<Int, String>? = null
        RestClient.builder(DataConvert<String>()).url(path).successJsonRaw { error = 0 to "$it" }
            .error { code, msg -> error = code to msg }.build().post()
        return sdk.await { error }
    }

    @Test
    fun expiredTokenBroadcastsAndClearsTheUser() {
        sdk.logIn()
        // Only this path is overridden to throw, so the server answers it with 400 "token
        // expired".
        sdk.server.routes["/userMainCenter"] = { throw ApiServer.ApiError(400, "token expired") }
        var got: Intent? = null
        LocalBroadcastManager.getInstance(sdk.app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                got = intent
            }
        }, IntentFilter("user_out_of_token"))
        assertEquals(400 to "token expired", post("/userMainCenter"))
        assertTrue(sdk.await { got }.getBooleanExtra("GiftBagV2Result", false))
        assertTrue(UserInfo.isLoginOut())
        assertEquals(listOf("token expired"), sdk.toastTexts())
    }

    @Test
    fun otherAnswersKeepTheUser() {
        sdk.logIn()
        post("/config")
        // User 7 from the harness login is still the current user after a normal answer.
        assertEquals("7", UserInfo.getUserid())
    }
}
