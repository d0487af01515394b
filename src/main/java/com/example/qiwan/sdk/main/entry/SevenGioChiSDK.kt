/*
 * Holds the SDK's process-wide setup and the static entry points a game calls into. init runs its
 * body once per process, guarded by a flag, and sets up toasts, screen adaptation, MMKV, LitePal,
 * Twitter login, the lib utility, emoji, the app monitor, the network configurator and crash
 * logging, in that order. Every setup step that needs a context takes it from getContext, which
 * reads the application from AppGlobals. The remaining functions hand out singleton delegates for
 * login, updates, paying and role reporting, forward float clicks, and lazily build one shared
 * video cache proxy.
 */
package com.example.qiwan.sdk.main.entry

import android.app.Activity
import android.app.Application
import android.content.pm.ApplicationInfo

import com.danikula.videocache.HttpProxyCacheServer
import com.example.litepal.AppGlobals
import com.example.litepal.withKotlin.LitePal
import com.example.qi.wan.game.qiwan_base.config.Configurator
import com.example.qi.wan.game.qiwan_base.widgets.toasty.Toasty
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.af_lib.JPlayLibUtil
import com.example.qiwan.sdk.chanel.third_log_in.JPlayTwitterManager
import com.example.qiwan.sdk.main.app_monitor.AppMonitor
import com.example.qiwan.sdk.main.floating.SevenGioChiXF
import com.example.qiwan.sdk.main.game_role.GameRoleDelegate
import com.example.qiwan.sdk.main.login.delegate.UserLoginDelegate
import com.example.qiwan.sdk.main.net_work_Interceptor.RequestInterceptor
import com.example.qiwan.sdk.main.paying.delegate.PayingDelegate
import com.example.qiwan.sdk.main.update.UpdateDelegate
import com.example.qiwan.sdk.main.util.crash.JPlayCrashUtils
import com.tencent.mmkv.MMKV
import com.vanniktech.emoji.common.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider

import kotlin.jvm.JvmStatic

import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.DefaultAutoAdaptStrategy

import okhttp3.logging.HttpLoggingInterceptor

object SevenGioChiSDK {
    private var isInit: Boolean = false

    @JvmStatic
    fun init() {
        // Later calls return here; the flag is set before any step runs, so a step that throws on
        // the first call is not retried by a later call.
        if (isInit) {
            return
        }
        isInit = true
        /**
         * 吐司初始化
         */
        Toasty.Config.getInstance()
            .tintIcon(false) // optional (apply textColor also to the icon)
            .allowQueue(true)
            .setRTL(true)
            .setInfoTextColor(R.color.white)
            .setInfoBgtColor(R.color.j_line)
            .apply()

        /**
         * 启动自适应屏幕框架
         */
        AutoSize.initCompatMultiProcess(getContext())
        AutoSize.checkAndInit(getContext())
        // System font scaling is excluded from adaptation, and both dp and sp units are adapted
        // with the default strategy.
        AutoSizeConfig.getInstance().run {
            isCustomFragment = true
            autoAdaptStrategy = DefaultAutoAdaptStrategy()
            isExcludeFontScale = true
            unitsManager.isSupportDP = true
            unitsManager.isSupportSP = true
        }
        /**
         * 腾讯MMKV初始化
         */
        MMKV.initialize(getContext())
        /**
         * LitePal初始化
         */
        LitePal.initialize()
        /**
         * Twitter调用
         */
        JPlayTwitterManager.getInstance().twitterInit()
        JPlayLibUtil.onInit()
        /**
         * 贴图表情初始化
         */
        EmojiManager.install(GoogleEmojiProvider())
        /**
         * 初始化事件
         */
        AppMonitor.get().initialize()
        /**
         * 网络请求拦截器与日志
         */
        val loggingInterceptor = HttpLoggingInterceptor()
        // FLAG_DEBUGGABLE is set only for debuggable builds, so full request and response bodies
        // are logged there and nothing is logged otherwise.
        val isDebuggable =
            (getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        loggingInterceptor.level = if (isDebuggable) {
            HttpLoggingInterceptor.Level.BODY
        } else {
            HttpLoggingInterceptor.Level.NONE
        }
        // Both interceptors go into the shared Configurator, with RequestInterceptor passed ahead
        // of the logger, and configure is called only after they are added.
        getConfigurator()
            .withInterceptors(RequestInterceptor(), loggingInterceptor)
            .configure()
        /**
         * jplay闪退日志
         */
        JPlayCrashUtils.getInstance().init(getContext())
    }

    /**
     * 获取全局配置
     */
    @JvmStatic
    fun getConfigurator(): Configurator = Configurator.instance

    /**
     * Application全局上下文
     */
    @JvmStatic
    fun getContext(): Application = AppGlobals.getApplication()

    /**
     * 登录事件
     */
    @JvmStatic
    public fun userEvent(): UserLoginDelegate = UserLoginDelegate.getInstance()

    /**
     * 更新事件
     */
    @JvmStatic
    public fun updateEvent(): UpdateDelegate = UpdateDelegate.getInstance()

    /**
     * 充值入口
     */
    @JvmStatic
    public fun onPaying(): PayingDelegate = PayingDelegate.getInstance()

    /**
     *点击跳转漂浮框
     */
    public fun floatClick(mActivity: Activity, arg: String) {
        // Hands the activity and argument straight to the SevenGioChiXF singleton; nothing is
        // checked here.
        SevenGioChiXF.getInstance().FloatClick(mActivity, arg)
    }

    /**
     * 针对游戏角色上报
     */
    @JvmStatic
    public fun onGameRole(): GameRoleDelegate = GameRoleDelegate.getInstance()

    private var mCacheServer: HttpProxyCacheServer? = null

    /**
     * Builds the proxy with the application context on the first call and returns that same
     * instance afterwards, so all callers share one cache server.
     */
    fun getVideoProxy(): HttpProxyCacheServer {
        if (mCacheServer == null) {
            mCacheServer = HttpProxyCacheServer(getContext())
        }
        return mCacheServer!!
    }
}
