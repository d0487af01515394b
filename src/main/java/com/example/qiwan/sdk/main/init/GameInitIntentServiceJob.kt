/*
 * Runs init work on a JobIntentService background thread, passing each intent to the package-level
 * onHandleWork.
 */
package com.example.qiwan.sdk.main.init

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService

/** The job-based service (API 26 on): each enqueued intent runs onHandleWork. */
class GameInitIntentServiceJob : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        com.example.qiwan.sdk.main.init.onHandleWork(this, intent)
    }

    companion object {
        /**
         * Every enqueueWork call for this service must use this same job id.
         */
        private const val JOB_ID = 3702

        @JvmStatic
        fun onStart(context: Context, intent: Intent) {
            enqueueWork(context, GameInitIntentServiceJob::class.java, JOB_ID, intent)
        }
    }
}
