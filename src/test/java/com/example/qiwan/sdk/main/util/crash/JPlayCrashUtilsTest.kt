/*
 * Checks the crash record kept through JPlayCrashUtils and JPlayUtil. A captured exception is
 * stored as text that starts with time= and names the exception. The next
 * GameSdkServiceDelegate.jPlayConfig run posts a stored text to the harness server and then clears
 * it, and when nothing is stored, no crash is posted.
 */
package com.example.qiwan.sdk.main.util.crash

import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.init.GameSdkServiceDelegate
import com.example.qiwan.sdk.main.util.JPlayUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JPlayCrashUtilsTest {
    @get:Rule
    val sdk = SdkHarness()

    @Test
    fun crashIsStored() {
        // The capture step of uncaughtException (which then ends the process).
        JPlayCrashUtils::class.java.getDeclaredMethod("handleException", Throwable::class.java)
            .apply { isAccessible = true }.invoke(JPlayCrashUtils.getInstance(), IllegalStateException("boom"))
        // The block gives null while the stored text is empty, and gives the text itself once it
        // has been written.
        val text = sdk.await { JPlayUtil.getClashInfo().ifEmpty { null } }
        assertTrue(text, text.startsWith("time=") && "IllegalStateException: boom" in text)
    }

    @Test
    fun storedCrashIsUploadedOnTheNextConfigRunThenCleared() {
        JPlayUtil.saveClash("time=1\njava.lang.IllegalStateException: boom")
        GameSdkServiceDelegate.jPlayConfig(sdk.app)
        assertEquals(listOf("time=1\njava.lang.IllegalStateException: boom"), sdk.await { sdk.server.crashes.toList().ifEmpty { null } })
        // takeIf gives the empty string only once the record has been cleared, and gives null
        // before that.
        sdk.await { JPlayUtil.getClashInfo().takeIf { it.isEmpty() } }
    }

    @Test
    fun nothingIsPostedWhenNoneIsStored() {
        GameSdkServiceDelegate.jPlayConfig(sdk.app)
        sdk.await { SevenGioChiSDK.getConfigurator().getGameBackground() }
        // Absence cannot be awaited, so a fixed pause gives a late post time to reach the server
        // before the check.
        Thread.sleep(200)
        assertEquals(emptyList<String>(), sdk.server.crashes)
    }
}
