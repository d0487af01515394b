/*
 * Runs a TikTok OAuth login in two steps. logIn stores a login callback and starts authorization
 * through the TikTok app, using a PKCE code verifier. accessTokens then posts the returned
 * authorization code, the client key and secret, and the same verifier to the token endpoint with
 * OkHttp. Results are parsed on the main thread and reported through TiktokAccessTokensCallBack. A
 * lazily created singleton holds the AuthApi and the login callback, and onAuthorize does nothing
 * while an AuthApi exists, so clear or logOut must run before a new authorization can start.
 */
package com.example.qiwan.sdk.chanel.third_log_in

import android.app.Activity
import android.content.Context
import androidx.arch.core.executor.ArchTaskExecutor
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals
import com.example.qi.wan.game.qiwan_base.uitl.otherlogin.LoginData
import com.example.qiwan.sdk.R
import com.google.gson.JsonParser
import com.tiktok.open.sdk.auth.AuthApi
import com.tiktok.open.sdk.auth.AuthRequest
import com.tiktok.open.sdk.auth.utils.PKCEUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class TiktokManager private constructor() {

    /**
     * Holds the AuthApi and also acts as the in-progress guard for onAuthorize; it is reset only
     * by clear.
     */
    private var mAuthApi: AuthApi? = null

    /**
     * Set by logIn and cleared by restCallBack; other code can read it, but only this class can
     * assign it.
     */
    var callBack: TiktokLoginCallBack? = null
        private set


    fun logIn(activity: Activity, mCallBack: TiktokLoginCallBack?) {
        callBack = mCallBack
        onAuthorize(activity)
    }

    fun restCallBack() {
        callBack = null
    }

    private fun onAuthorize(mContext: Activity) {
        // A second logIn before clear only replaces the callback and does not start another
        // authorization.
        if (mAuthApi != null) return
        mAuthApi = AuthApi(mContext)
        // The verifier sent here must be the same one sent with the code in accessTokens; both
        // come from KEY_CODE_VERIFIER.
        mAuthApi?.authorize(
            AuthRequest(
                tiktokClientKey(),
                grant_type,
                redirectUri(), KEY_CODE_VERIFIER
            ), AuthApi.AuthMethod.TikTokApp
        )
    }

    fun getAuthApi() = mAuthApi

    fun clear() {
        mAuthApi = null
    }


    /**
     * Reads the key from the app-wide context, so it does not depend on the Activity passed to
     * logIn.
     */
    private fun tiktokClientKey() = SevenWAppGlobals.getContext().getString(R.string.tiktok_client_key)

    private fun tiktokClientSecret() = SevenWAppGlobals.getContext().getString(R.string.tiktok_client_secret)


    fun accessTokens(mContext: Context, authCode: String, mAccessTokensCallBack: TiktokAccessTokensCallBack) {
        // A new client is built on every call, and nothing else keeps a reference to it.
        val client: OkHttpClient = OkHttpClient.Builder().build()
        val request: Request = Request.Builder().url(URL_ACCESS_TOKEN)
            .post(
                FormBody.Builder().add("client_key", tiktokClientKey())
                    .add("client_secret", tiktokClientSecret())
                    .add("code", authCode)
                    .add("grant_type", "authorization_code").add("redirect_uri", redirectUri())
                    .add("code_verifier", KEY_CODE_VERIFIER).build()
            ).build()
        // enqueue runs the request off the calling thread, so both handlers move to the main
        // thread before they touch the callback.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onHandleFailure(e, mAccessTokensCallBack)
            }

            override fun onResponse(call: Call, response: Response) {
                onHandleResponse(call, response, mAccessTokensCallBack)

            }
        })

    }

    private fun onHandleResponse(call: Call, response: Response, mAccessTokensCallBack: TiktokAccessTokensCallBack) {
        ArchTaskExecutor.getInstance().executeOnMainThread {
            if (response.isSuccessful) {
                val string: String? = response.body?.string()
                try {
                    // A body that cannot be parsed throws and ends up in the catch below as the
                    // parse-failure message.
                    val asJsonObject = JsonParser().parse(string)
                    if (asJsonObject.isJsonObject) {
                        val jsonObject = asJsonObject.asJsonObject
                        // A body that has an "error" field counts as a failure even with a 2xx
                        // status; if error_description or log_id is missing, asString throws and
                        // the catch reports a parse failure instead.
                        if (jsonObject.get("error") != null) {
                            val errorMsg = jsonObject["error_description"].asString
                            val errorCode = jsonObject["log_id"].asString
                            LogUtils.dTag(TAG, errorCode)
                            mAccessTokensCallBack.onAccessTokenFailed(errorMsg)
                            return@executeOnMainThread
                        } else {
                            val fromJson: TiktokAccessTokenResponse =
                                GsonUtils.fromJson(string, TiktokAccessTokenResponse::class.java)
                            mAccessTokensCallBack.onAccessToken(fromJson)
                            return@executeOnMainThread
                        }
                    } else {
                        // Valid JSON that is not an object, for example an array, is also reported
                        // as a parse failure.
                        mAccessTokensCallBack.onAccessTokenFailed("解析数据失败")
                        return@executeOnMainThread
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    mAccessTokensCallBack.onAccessTokenFailed("解析数据失败")
                }


            } else {
                // Any status outside 2xx is reported without reading the body.
                mAccessTokensCallBack.onAccessTokenFailed("请求失败")
            }
        }
    }

    private fun onHandleFailure(e: IOException, mAccessTokensCallBack: TiktokAccessTokensCallBack) {
        ArchTaskExecutor.getInstance().executeOnMainThread {
            // A null exception message is passed on as an empty string.
            mAccessTokensCallBack.onAccessTokenFailed(e.message ?: "")
        }
    }

    fun redirectUri() = "exampleapp://app.example/callback/"

    fun getUserBasicInfo(authCode: String, grantedPermissions: String) {

    }

    /**
     * Resetting both fields lets the next logIn start a fresh authorization.
     */
    fun logOut() {
        clear(); restCallBack()
    }

    interface TiktokAccessTokensCallBack {
        fun onAccessToken(mAuthCode: TiktokAccessTokenResponse)
        fun onAccessTokenFailed(mMsg: String)
    }

    interface TiktokLoginCallBack {
        fun onAccessToken(mAuthCode: LoginData)
    }

    companion object {

        private const val TAG = "TiktokManager"
        /**
         * Generated once when the companion initializes, so every authorization and token request
         * in the process shares this verifier.
         */
        private val KEY_CODE_VERIFIER = PKCEUtils.generateCodeVerifier()
        private val URL_ACCESS_TOKEN = "https://open.tiktokapis.com/v2/oauth/token/"
        private val url_revoke = "https://open-api.tiktok.com/oauth/revoke/"
        private val grant_type = "user.info.basic"


        private var mTiktokManager: TiktokManager? = null
            get() {
                // Creates the instance on first read; the getter has no synchronization.
                if (field == null) field = TiktokManager()
                return field
            }

        /**
         * The custom getter never returns null, so the non-null assertion cannot throw.
         */
        fun getInstance() = mTiktokManager!!
    }
}
