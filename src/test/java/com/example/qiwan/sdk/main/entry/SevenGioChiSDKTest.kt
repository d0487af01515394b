/*
 * Checks that the Robolectric application is GameApplication and that starting it left the SDK
 * configured: ready, pointing at the local server's fixed base URL, holding the request and HTTP
 * logging interceptors, and with the SDK's crash handler installed as the default.
 */
package com.example.qiwan.sdk.main.entry

import com.example.qiwan.sdk.main.net_work_Interceptor.RequestInterceptor
import com.example.qiwan.sdk.main.util.crash.JPlayCrashUtils
import com.rensarix.game.GameApplication
import okhttp3.logging.HttpLoggingInterceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SevenGioChiSDKTest {
    @get:Rule
    val sdk = SdkHarness()

    @Test
    fun gameApplicationInitialisesTheSdk() {
        assertTrue(sdk.app is GameApplication)
        val c = SevenGioChiSDK.getConfigurator()
        assertTrue(c.isReady())
        // Port 18473 is the fixed port the harness's server is expected on.
        assertEquals("http://127.0.0.1:18473/", c.getBaseUrl())
        val interceptors = c.getInterceptors()
        assertTrue(interceptors.any { it is RequestInterceptor })
        assertTrue(interceptors.any { it is HttpLoggingInterceptor })
        // The harness puts the previous handler back after each test.
        assertSame(JPlayCrashUtils.getInstance(), Thread.getDefaultUncaughtExceptionHandler())
    }
}
