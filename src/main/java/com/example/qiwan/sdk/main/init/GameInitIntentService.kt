/*
 * Runs background SDK start-up work chosen by an intent action: a token-refresh flag, loading the
 * game API URL, and a config batch (game config, menu read status and stored clash info).
 * onHandleWork maps the action to the top-level functions here. Each of them sends a POST through
 * RestClient and writes the parsed result into SevenGioChiSDK's configurator, then signals
 * listeners through CallbackManager under the "BgView" or GAME_API key. A successful gameApi
 * starts the config batch, so those requests only follow an API URL that has been stored.
 * GameInitIntentService runs onHandleWork for services started before API 26.
 */
package com.example.qiwan.sdk.main.init

import android.content.Context
import android.content.Intent
import android.util.Log

import com.blankj.utilcode.util.ActivityUtils
import com.example.qi.wan.game.qiwan_base.JPlayBaseActivity
import com.example.qi.wan.game.qiwan_base.bean.ApiEntity
import com.example.qi.wan.game.qiwan_base.bean.LogInUser
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccessJsonRaw
import com.example.qi.wan.game.qiwan_base.uitl.GameConfigBean
import com.example.qi.wan.game.qiwan_base.uitl.MenuButtonReadSatuWrapper
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qi.wan.game.qiwan_base.uitl.callback.CallbackManager
import com.example.qi.wan.game.qiwan_base.uitl.onCacheImg
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.paying.PayHelper
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.login.UserLoginActivity
import com.example.qiwan.sdk.main.login.delegate.UserLoginDelegate
import com.example.qiwan.sdk.main.util.JPlayUtil

/**
 * A null intent or an unknown action matches no branch and does nothing. The three J_PlAY_CONFIG
 * calls start separate requests that do not wait for each other.
 */
fun onHandleWork(context: Context, intent: Intent?) {
    when (intent?.action) {
        GameSdkServiceDelegate.REFRESH_TOKEN -> refreshToken(context)
        GameSdkServiceDelegate.GAME_API -> gameApi(context)
        GameSdkServiceDelegate.J_PlAY_CONFIG -> {
            jPlayConfig()
            msgReadCount()
            historyClash()
        }
    }
}

/**
 * Posts the stored clash info to /error only when it is non-empty. A raw success response resets
 * the stored value to "" through saveClash; a failed post leaves it as it was.
 */
fun historyClash() {
    val clash = JPlayUtil.getClashInfo()
    if (!clash.isNotEmpty()) {
        return
    }
    RestClient.builder(DataConvert<String>())
        .url("/error")
        .params("error", clash)
        .successJsonRaw(object : ISuccessJsonRaw {
            override fun onSuccess(response: String?) {
                JPlayUtil.saveClash("")
            }
        })
        .build()
        .post()
}

/**
 * Skipped while the user event reports a logout. The parsed wrapper goes to onSaveReadSatu.
 */
fun msgReadCount() {
    //用户已退出
    if (SevenGioChiSDK.userEvent().isLogOut()) {
        return
    }
    RestClient.builder(DataConvert<MenuButtonReadSatuWrapper>(MenuButtonReadSatuWrapper::class.java))
        .url("/menuRed")
        .success(object : ISuccess<MenuButtonReadSatuWrapper> {
            override fun onSuccess(response: MenuButtonReadSatuWrapper?) {
                onSaveReadSatu(response)
            }
        })
        .build()
        .post()
}

fun jPlayConfig() {
    RestClient.builder(DataConvert<GameConfigBean>(GameConfigBean::class.java))
        .url("/config")
        .success(object : ISuccess<GameConfigBean> {
            override fun onSuccess(response: GameConfigBean?) {
                // A null body stores nothing, so pay version, background config and the "BgView"
                // callback are left untouched.
                if (response == null) {
                    return
                }
                onSaveImg(response)
            }
        })
        .build()
        .post()
}

/**
 * The pay version and the background config are stored before the emptiness check, so they apply
 * even when gameBackground is null or empty. Only a non-empty gameBackground leads to image
 * caching and a "BgView" callback with true. A null sdkBackGround is passed on as "".
 */
private fun onSaveImg(gameBag: GameConfigBean) {
    PayHelper.getInstance().onPayIngVersion(gameBag.googlePayNews)
    SevenGioChiSDK.getConfigurator().withGameBackground(gameBag)
    val gameBackground = gameBag.gameBackground
    if (gameBackground.isNullOrEmpty() || gameBag.gameBackground == null) {
        return
    }
    onCacheImg(gameBackground ?: "")
    onCacheImg(gameBag.sdkBackGround ?: "")
    val global = CallbackManager.getInstance().getCallback("BgView")
    global?.executeCallback(true)
}

private fun onSaveReadSatu(response: MenuButtonReadSatuWrapper?) {
    // A null response returns before the configurator is touched.
    SevenGioChiSDK.getConfigurator().withGameMsgRead(response ?: return)
}

fun gameApi(context: Context) {
    RestClient.builder(DataConvert<ApiEntity>(ApiEntity::class.java))
        .url("/api")
        .success(object : ISuccess<ApiEntity> {
            // The order matters: the URL is stored first, then GAME_API listeners get true, then
            // the config batch starts. A null response returns before the callback, so listeners
            // receive no signal at all.
            override fun onSuccess(response: ApiEntity?) {
                Log.d("requestGameApiUrl", "requestGameApiUrl onSuccess = $response")
                SevenGioChiSDK.getConfigurator().withGameApiUrl(response ?: return)
                val global = CallbackManager.getInstance().getCallback(GameSdkServiceDelegate.GAME_API)
                global?.executeCallback(true)
                GameSdkServiceDelegate.jPlayConfig(context = context)
            }
        })
        .error(object : IError {
            // A non-success code shows the server message and clears the user. If the top activity
            // is a JPlayBaseActivity, userClear(top) runs unless it is the UserLoginActivity, in
            // which case nothing is cleared. Any other top activity gets userClear(top, true).
            // GAME_API listeners then receive false.
            override fun onError(code: Int, msg: String) {
                ToastView.toastInfo(SevenGioChiSDK.getContext(), msg)
                val top = ActivityUtils.getTopActivity()
                if (top is JPlayBaseActivity) {
                    if (top !is UserLoginActivity) {
                        SevenGioChiSDK.userEvent().userClear(top)
                    }
                } else {
                    SevenGioChiSDK.userEvent().userClear(top, true)
                }
                val global = CallbackManager.getInstance().getCallback(GameSdkServiceDelegate.GAME_API)
                global?.executeCallback(false)
            }
        })//成功外的错误code
        .failure(object : IFailure {
            // Handles a transport failure the same way as onError, except that the toast shows the
            // network-exception string resource.
            override fun onFailure() {
                ToastView.toastInfo(
                    SevenGioChiSDK.getContext(),
                    SevenGioChiSDK.getContext().getString(R.string.str_network_connection_exception)
                )
                val top = ActivityUtils.getTopActivity()
                if (top is JPlayBaseActivity) {
                    if (top !is UserLoginActivity) {
                        SevenGioChiSDK.userEvent().userClear(top)
                    }
                } else {
                    SevenGioChiSDK.userEvent().userClear(top, true)
                }
                val global = CallbackManager.getInstance().getCallback(GameSdkServiceDelegate.GAME_API)
                global?.executeCallback(false)
            }
        }).build().post()
}

/**
 * Only sets a flag on the configurator and sends no network request.
 */
private fun refreshToken(context: Context) {
    SevenGioChiSDK.getConfigurator().withReFreshTokenOver(true)
}

/**
 * Hands the login result to UserInfo for storage.
 */
private fun onLogInUser(response: LogInUser) {
    UserInfo.saveLogInUser(response)
}

/** Runs onHandleWork for each started intent (before API 26). */
class GameInitIntentService : android.app.IntentService("GameInitIntentService") {
    /**
     * IntentService calls this on its worker thread and handles queued intents one at a time.
     */
    override fun onHandleIntent(intent: Intent?) {
        onHandleWork(this, intent)
    }

    companion object {
        @JvmStatic
        fun onStart(context: Context, intent: Intent) {
            context.startService(intent)
        }
    }
}
