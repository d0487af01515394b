/*
 * Holds the app-wide configuration as one shared instance, keeping every value in one map keyed by
 * ConfigKeys entries. The public setters store a value and return the instance, so calls can be
 * chained. configure() then fills in the game id, game key and encrypted line from AppInfo where
 * they are absent, decrypts that line into the base URL and marks the map ready. The getters read
 * the map through one unchecked-cast helper, and most fall back to AppInfo or a default when a key
 * is missing. Interceptors accumulate in one shared list that is stored under ApiInterceptor.
 */
package com.example.qi.wan.game.qiwan_base.config

import android.content.Context
import android.util.ArrayMap
import com.blankj.utilcode.util.AppUtils
import com.example.qi.wan.game.qiwan_base.bean.ApiEntity
import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals
import com.example.qi.wan.game.qiwan_base.net_work.cookie.JsCookieStore
import com.example.qi.wan.game.qiwan_base.uitl.ApiCrypter
import com.example.qi.wan.game.qiwan_base.uitl.AppInfo
import com.example.qi.wan.game.qiwan_base.uitl.GameConfigBean
import com.example.qi.wan.game.qiwan_base.uitl.GameConfigHolder
import com.example.qi.wan.game.qiwan_base.uitl.JPlayPreference
import com.example.qi.wan.game.qiwan_base.uitl.MD5Util
import com.example.qi.wan.game.qiwan_base.uitl.MenuButtonReadSatuWrapper
import java.io.File
import okhttp3.CookieJar
import okhttp3.Interceptor

/**
 *描述：应用配置
 */
class Configurator private constructor() {
    /**
     * Values of different types share this map, so each getter's cast must match the type its
     * setter stored, or a ClassCastException is raised where the result is used.
     */
    private val mConfigs: ArrayMap<Any, Any> = ArrayMap()
    /**
     * Both interceptor setters reuse this one list, so additions accumulate across calls and
     * duplicates are kept.
     */
    private val apiInterceptors: ArrayList<Interceptor> = ArrayList()

    /**
     * It is created lazily on the first read of instance, and JVM class initialisation makes that
     * happen once.
     */
    private object Holder {
        val INSTANCE = Configurator()
    }

    companion object {
        @JvmStatic
        val instance: Configurator
            get() = Holder.INSTANCE
    }

    //先检查配置
    private fun checkConfiguration() {
        // A missing flag counts as false, so this throws until configure() has stored true.
        val configReady: Boolean = (mConfigs[ConfigKeys.CONFIG_READY] ?: false) as Boolean
        if (!configReady) {
            throw RuntimeException("Configuration is not ready,call configure")
        }
    }

    /**
     * 设置GameId
     */
    private fun withGameId(gameId: String): Configurator {
        mConfigs[ConfigKeys.GameId] = gameId
        return this
    }

    /**
     * 设置GameKey
     */
    private fun withGameKey(gameKey: String): Configurator {
        mConfigs[ConfigKeys.GameKey] = gameKey
        return this
    }

    /**
     * 设置是否初始化了刷新token
     */
    fun withInitReFreshToken(mInitReFreshToken: Boolean): Configurator {
        mConfigs[ConfigKeys.InitReFreshToken] = mInitReFreshToken
        return this
    }

    /**
     * 设置是否刷新token结束
     */
    fun withReFreshTokenOver(mReFreshTokenOver: Boolean): Configurator {
        mConfigs[ConfigKeys.ReFreshTokenOver] = mReFreshTokenOver
        return this
    }

    /**
     * 设置加密网址
     */
    private fun withGameBaseUrlCrypt(gameBaseUrl: String): Configurator {
        mConfigs[ConfigKeys.GameBaseUrlCrypt] = gameBaseUrl
        return this
    }

    /**
     *设置基础网址
     */
    private fun withGameBaseUrl(mBaseUrl: String): Configurator {
        mConfigs[ConfigKeys.GameBaseUrl] = mBaseUrl
        return this
    }

    /**
     *  设置测试还是现网
     */
    fun withGameApiUrl(mGameApiUrl: ApiEntity): Configurator {
        mConfigs[ConfigKeys.GameApiUrl] = mGameApiUrl
        return this
    }

    /**
     * 设置主页动图背景
     * @param mGameBackground 动图地址Bean
     */
    fun withGameBackground(mGameBackground: GameConfigBean): Configurator {
        // The bean is also pushed into GameConfigHolder, so code reading that holder sees the same
        // bean that getGameBackground() returns.
        GameConfigHolder.instance.config = mGameBackground
        mConfigs[ConfigKeys.GameBackground] = mGameBackground
        return this
    }

    /**
     * 设置抽屉列表小圆点展示状态
     * @param mWrapper 红点状态
     */
    fun withGameMsgRead(mWrapper: MenuButtonReadSatuWrapper): Configurator {
        mConfigs[ConfigKeys.GameMsgRead] = mWrapper
        return this
    }

    /**
     * 可以接收一个接口拦截器
     * @param interceptor 网络相关拦截器
     */
    fun withInterceptor(interceptor: Interceptor): Configurator {
        apiInterceptors.add(interceptor)
        // The same list object is stored again each time, so the map entry and the field remain
        // one instance.
        mConfigs[ConfigKeys.ApiInterceptor] = apiInterceptors
        return this
    }

    /**
     * 可以接收多个拦截器
     * @param interceptors 网络相关拦截器
     */
    fun withInterceptors(vararg interceptors: Interceptor): Configurator {
        interceptors.forEach { r ->
            apiInterceptors.add(r)
        }
        mConfigs[ConfigKeys.ApiInterceptor] = apiInterceptors
        return this
    }


    /**
     * 调用时，会先配置默认的网址
     */
    fun configure() {
        // Only the first call does any work, because later calls find CONFIG_READY already true
        // and leave the stored values untouched.
        if (!isReady()) {
            onDefaultConfigure()
            // The ready flag is set only after the defaults, so isReady() stays false while they
            // are being computed.
            mConfigs[ConfigKeys.CONFIG_READY] = true
        }
    }

    /**
     * 是否准备完毕
     * @return 是否配置完毕
     */
    fun isReady(): Boolean {
        return (mConfigs[ConfigKeys.CONFIG_READY] ?: false) as Boolean
    }

    /**
     * 赋予默认值
     */
    private fun onDefaultConfigure() {
        // The id and key are stored first because getBaseUrl below reads both back from the map.
        withGameId((mConfigs[ConfigKeys.GameId] ?: AppInfo.gameId(SevenWAppGlobals.context)).toString())
        withGameKey((mConfigs[ConfigKeys.GameKey] ?: AppInfo.gameKey(SevenWAppGlobals.context)).toString())
        var baseUrlCrypt: Any? = mConfigs[ConfigKeys.GameBaseUrlCrypt]
        if (baseUrlCrypt == null) {
            baseUrlCrypt = AppInfo.baseUrlCrypt(SevenWAppGlobals.context)
        }
        withGameBaseUrlCrypt(baseUrlCrypt.toString())
        // This decrypts whichever encrypted line was just stored, either the earlier value or the
        // AppInfo default.
        val gameBaseUrl = getBaseUrl(baseUrlCrypt.toString())
        withGameBaseUrl(gameBaseUrl)
    }

    //这个函数主要用于app其自身解密网址
    private fun getBaseUrl(urlCrypt: String): String {
        val s_gameId: String = getConfiguration<Any>(ConfigKeys.GameId).toString()
        // The key material is the reversed MD5 text of each value; for example, digest text "a1b2"
        // would become "2b1a".
        val gameIdMd5 = StringBuilder(MD5Util.toMd5(s_gameId)).reverse().toString()
        val s_game_key: String = getConfiguration<Any>(ConfigKeys.GameKey).toString()
        val gameApiKey = StringBuilder(MD5Util.toMd5(s_game_key)).reverse().toString()
        // This takes the 16 characters at indices 12 through 27 of the reversed key digest; text
        // shorter than 28 characters throws StringIndexOutOfBoundsException.
        val keyIndex = gameApiKey.substring(12, 28)

        return ApiCrypter.decrypt(urlCrypt, gameIdMd5, keyIndex)
    }

    /**
     *根据key取配置
     * @param key 键
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> getConfiguration(key: Any): T? {
        // An absent key gives null, and a present value is cast without a check, so T is fixed by
        // the type the caller expects.
        return if (mConfigs[key] == null) {
            null
        } else mConfigs[key] as T?
    }

    /**
     * 获取首页动图背景
     * @return 动图地址Bean
     */
    fun getGameBackground(): GameConfigBean? {
        return getConfiguration(ConfigKeys.GameBackground)
    }

    /**
     * 获取抽屉按钮红点
     * @return 红点状态
     */
    fun getGameReadSatu(): MenuButtonReadSatuWrapper? {
        return getConfiguration(ConfigKeys.GameMsgRead)
    }

    /**
     *  获取自己的解密线路
     */
    fun getBaseUrl(): String {
        val baseUrl: String? = getConfiguration<String>(ConfigKeys.GameBaseUrl)
        // When configure() has not stored a base URL, it is decrypted from the AppInfo default on
        // every call and never cached.
        return baseUrl ?: onBaseUrl()
    }

    /**
     *  获取是否进行了初始化更新token
     */
    fun getInitReFreshToken(): Boolean {
        val initReFreshToken: Boolean? = getConfiguration<Boolean>(ConfigKeys.InitReFreshToken)
        // An unset flag reads as false.
        return initReFreshToken ?: false
    }

    /**
     *  获取是否刷新token结束
     */
    fun getReFreshTokenOver(): Boolean {
        val getReFreshTokenOver: Boolean? = getConfiguration<Boolean>(ConfigKeys.ReFreshTokenOver)
        // An unset flag reads as false.
        return getReFreshTokenOver ?: false
    }

    private fun onBaseUrl(): String {
        val baseUrlCrypt: String = AppInfo.baseUrlCrypt(SevenWAppGlobals.context)
        return getBaseUrl(baseUrlCrypt)
    }

    /**
     * 获取是测试版还是现网的。
     */
    fun getGameApiUrl(): ApiEntity? {
        return getConfiguration(ConfigKeys.GameApiUrl)
    }

    /**
     * 为接口路径拼接ApiEntity的地址
     * @param url 接口路径
     */
    fun urlWrapper(url: String?): String? {
        val entity = getGameApiUrl()
        return if (entity != null) {
            // This is plain concatenation with no separator added: an entity url "base/" with the
            // path "user/info" gives "base/user/info".
            entity.url + url
        } else {
            url.toString()
        }
    }

    /**
     * 获取所有的接口拦截器
     */
    fun getInterceptors(): List<Interceptor?> {
        // This returns the live shared list, so interceptors added later also appear through a
        // result obtained earlier.
        return getConfiguration(ConfigKeys.ApiInterceptor) ?: emptyList()
    }

    /**
     * 获取appkey,没有取默认应用配置的。
     */
    fun getGameKey(): String {
        val gameKey: String? = getConfiguration<String>(ConfigKeys.GameKey)
        // This falls back to AppInfo when the key is unset, for example before configure().
        return gameKey ?: AppInfo.gameKey(SevenWAppGlobals.context)
    }

    /**
     * 获取gameId，没有取默认应用配置的。
     */
    fun getGameId(): String {
        val gameId: String? = getConfiguration<String>(ConfigKeys.GameId)
        return gameId ?: AppInfo.gameId(SevenWAppGlobals.context)
    }


    /**
     * 获取加密线路，为空取默认应用配置
     */
    fun getBaseUrlCrypt(): String {
        val baseUrlCrypt = getConfiguration<String>(ConfigKeys.GameBaseUrlCrypt)
        return baseUrlCrypt ?: AppInfo.baseUrlCrypt(SevenWAppGlobals.context)
    }

    /**
     * 获取盒子APP是否安装。没有则返回false
     */
    fun getCheckBoxAppInstalled(context: Context): Boolean {
        return AppUtils.isAppInstalled(AppInfo.boxPackageName(context))
    }

    /**
     * 获取CookieJar，未配置时使用默认的JsCookieStore
     */
    fun cookieJar(): CookieJar {
        val configuration = getConfiguration<CookieJar>(ConfigKeys.COOKIEJAR)
        // When no jar is stored, each call builds a new JsCookieStore over the "SevenW" folder in
        // the external cache directory.
        return configuration
            ?: JsCookieStore(File(SevenWAppGlobals.context.externalCacheDir, "SevenW"))
    }

    /**
     * 是否是第一次加载app,默认true
     */
    fun isFirstLaunched(): Boolean {
        // This reads true until firstLaunched(false) stores the flag under the same key.
        return JPlayPreference.instance.getAppFlag("isFirstLaunched", true)
    }

    /**
     * 设置是否第一次加载app
     */
    fun firstLaunched(isFirstLaunched: Boolean) {
        JPlayPreference.instance.setAppFlag("isFirstLaunched", isFirstLaunched)
    }
}
