// Stand-in for the native pay providers' screen (zfypay, alipay, miniprogram, heepay SDKs), which can't be had:
// it answers at once, unpaid unless a test called setPaid(true) for the next payment.
package com.example.qiwan.sdk.chanel.extra

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.example.qiwan.sdk.chanel.paying.model.Constants

class ByAndroidPayingActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_OK, Intent().putExtra(Constants.PAY_WEB_VIEW_RESULT, paid))
        paid = false
        finish()
    }

    companion object {
        private var paid = false

        @JvmStatic
        fun setPaid(paid: Boolean) {
            this.paid = paid
        }

        @JvmStatic
        fun createIntent(context: Context, json: String): Intent =
            Intent(context, ByAndroidPayingActivity::class.java).putExtra("json", json)
    }
}
