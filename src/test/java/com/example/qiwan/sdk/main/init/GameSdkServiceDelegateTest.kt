/*
 * Checks that a token refresh request is put on the job scheduler and that running that work marks
 * the refresh as over. The test enqueues through GameSdkServiceDelegate, checks the one pending
 * job targets GameInitIntentServiceJob, then runs the job's work by hand on a created service and
 * reads the flag from the configurator.
 */
package com.example.qiwan.sdk.main.init

import android.app.job.JobScheduler
import android.content.Intent
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameSdkServiceDelegateTest {
    @get:Rule
    val sdk = SdkHarness()

    @Test
    fun refreshTokenEnqueuesTheJobWhoseWorkMarksItDone() {
        GameSdkServiceDelegate.refreshToken(sdk.app)
        // single() fails unless exactly one job is pending, so a duplicate enqueue would also fail
        // here.
        val job = sdk.app.getSystemService(JobScheduler::class.java).allPendingJobs.single()
        assertEquals(GameInitIntentServiceJob::class.java.name, job.service.className)
        // What the job scheduler does with the enqueued work: the service runs it.
        val service = Robolectric.buildService(GameInitIntentServiceJob::class.java).create().get()
        // Reflection with isAccessible lets the test call onHandleWork directly, whatever its
        // visibility, with the same REFRESH_TOKEN action the delegate uses.
        GameInitIntentServiceJob::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, Intent(GameSdkServiceDelegate.REFRESH_TOKEN))
        assertTrue(SevenGioChiSDK.getConfigurator().getReFreshTokenOver())
    }
}
