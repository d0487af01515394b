/*
 * Adds fixed Accept-Language and User-Agent headers to each outgoing request except image uploads,
 * then reads the reply body as a CommonBean. When the code in the reply is 400, it queues
 * main-thread work that broadcasts a user_out_of_token intent, clears the user through
 * SevenGioChiSDK and shows the server message as a toast. The response goes back to the caller
 * unchanged in every case, so the token check has effect only through those side effects.
 */
package com.example.qiwan.sdk.main.net_work_Interceptor

import android.content.Intent
import android.util.Log
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals
import com.example.qi.wan.game.qiwan_base.net_work.bean.CommonBean
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.gift_bag.receiver.GiftBagV2Receiver
import com.example.qiwan.sdk.main.login.delegate.UserLoginDelegate
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // Image upload requests skip both the added headers and the body check. The match is
        // case-insensitive and can fall anywhere in the URL.
        if (request.url.toString().contains("/imagesUpload", true)) {
            return chain.proceed(request)
        }
        var builder = request.newBuilder()
        var response = chain.proceed(addHeaders(builder))
        // peekBody copies the body into a separate buffer without consuming it, so the caller can
        // still read the original response body.
        val responseBody = response.peekBody(Long.MAX_VALUE)
        var content: String = ""
        if (responseBody != null) {
            content = responseBody.string()
            Log.d("intercept_content", "content: $content")
        }
        try {
            // A parse failure on a body that is not JSON is caught here, and both paths return the
            // same response.
            if (isTokenExpired(content)) {
                return response
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return response
    }



    private fun isTokenExpired(content: String): Boolean {
        val mCommonBean = GsonUtils.fromJson(content,CommonBean::class.java) ?: return false
        if (mCommonBean?.code == 400) {
            notifyUi(mCommonBean)// token过期需要重新启动登陆
            return true
        }
        return false
    }


    private fun notifyUi(mCommonBean:CommonBean) {
        // The broadcast, the user clear and the toast run on the main thread, because intercept
        // may be called off the main thread.
        ArchTaskExecutor.getInstance().executeOnMainThread {
            LocalBroadcastManager.getInstance(SevenWAppGlobals.getContext())
                    .sendBroadcast(Intent(SevenWAppGlobals.getContext(), GiftBagV2Receiver::class.java).apply {
                        action = "user_out_of_token"
                        putExtra("GiftBagV2Result", true)
                    })
            SevenGioChiSDK.userEvent().userClear(ActivityUtils.getTopActivity())
            ToastView.toastInfo(SevenWAppGlobals.getContext(), mCommonBean.message)
        }
    }


    private fun addHeaders(newBuilder: Request.Builder): Request {
        return newBuilder.addHeader("Accept-Language", "zh-CN,zh;q=0.8")
                .addHeader("User-Agent", "okhttp-okgo/sampleuser")
                .build()
    }
}
