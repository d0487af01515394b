package com.example.qiwan.sdk.main.entry

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.qi.wan.game.qiwan_base.bean.LogInUser
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.config.Configurator
import com.example.qiwan.sdk.main.app_monitor.AppMonitor
import com.example.qiwan.sdk.main.util.JPlayUtil
import com.example.qiwan.sdk.main.util.crash.JPlayCrashUtils
import com.example.qiwan.server.ApiServer
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.nio.file.Files
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Runs the API server replacement around a test; afterwards puts the SDK's once-only singletons back, so the next
 * test's GameApplication initialises the SDK again on its own Application.
 */
class SdkHarness : ExternalResource() {
    lateinit var server: ApiServer
    val app get() = RuntimeEnvironment.getApplication()

    override fun before() {
        val api = ApiServer(app, Files.createTempDirectory("api").toFile())
        // Another test run on this machine may hold the server's port for a while: wait for it.
        var tries = 0
        while (true) try {
            server = api.start()
            break
        } catch (e: java.net.BindException) {
            if (++tries > 3000) throw e
            Thread.sleep(100)
        }
    }

    override fun after() {
        server.stop()
        // The SDK's crash handler ends the process after any uncaught exception: put the previous one back.
        val crash = JPlayCrashUtils.getInstance()
        if (Thread.getDefaultUncaughtExceptionHandler() === crash) {
            Thread.setDefaultUncaughtExceptionHandler(JPlayCrashUtils::class.java.getDeclaredField("mDefaultHandler")
                .apply { isAccessible = true }.get(crash) as Thread.UncaughtExceptionHandler?)
        }
        UserInfo.exitLogin()
        JPlayUtil.saveClash("")
        SevenGioChiSDK::class.java.getDeclaredField("isInit").apply { isAccessible = true }.setBoolean(null, false)
        AppMonitor::class.java.getDeclaredField("isInit").apply { isAccessible = true }.setBoolean(AppMonitor.get(), false)
        for (f in listOf("mConfigs", "apiInterceptors")) {
            when (val v = Configurator::class.java.getDeclaredField(f).apply { isAccessible = true }.get(Configurator.instance)) {
                is MutableMap<*, *> -> v.clear()
                is MutableCollection<*> -> v.clear()
            }
        }
    }

    /** Logs the SDK in as an account the server knows. */
    fun logIn(uid: String = "7", token: String = "t7") {
        val json = """{"userid":"$uid","token":"$token","user":"guest$uid"}"""
        server.accounts[uid] = JsonParser.parseString(json).asJsonObject
        UserInfo.saveLogInUser(Gson().fromJson(json, LogInUser::class.java))
    }

    /** The texts of the latest toast (the SDK's toasts have their own view). */
    fun toastTexts(): List<String> {
        fun texts(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        return texts(ShadowToast.getLatestToast().view!!)
    }

    /** Runs the main looper until [result] gives an answer (the HTTP replies come back on it). */
    fun <R> await(result: () -> R?): R {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            result()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer")
    }
}
