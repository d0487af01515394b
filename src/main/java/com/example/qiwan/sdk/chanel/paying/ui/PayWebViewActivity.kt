package com.example.qiwan.sdk.chanel.paying.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.example.qiwan.sdk.chanel.paying.model.Constants

/**
 * Shows a payment page. The page ends it by opening a link that carries Constants.PAY_WEB_VIEW_RESULT (paid or
 * not) or PAY_WEB_VIEW_BACK; back (with no page to go back to) closes it. Links to other apps (wallet schemes)
 * are handed to them.
 */
class PayWebViewActivity : Activity() {
    private lateinit var mWebView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val referer = intent.getStringExtra("referer").orEmpty()
        val headers = if (referer.isEmpty()) emptyMap() else mapOf("Referer" to referer)
        mWebView = WebView(this)
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.domStorageEnabled = true
        mWebView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, link: String): Boolean {
                val url = Uri.parse(link)
                for (key in listOf(Constants.PAY_WEB_VIEW_RESULT, Constants.PAY_WEB_VIEW_BACK)) {
                    url.takeIf { it.isHierarchical }?.getQueryParameter(key)?.let { end(key, it.toBoolean()); return true }
                }
                if (url.scheme == "http" || url.scheme == "https") {
                    view.loadUrl(url.toString(), headers)
                    return true
                }
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, url))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
        }
        setContentView(mWebView)
        mWebView.loadUrl(intent.getStringExtra("url").orEmpty(), headers)
    }

    private fun end(key: String, value: Boolean) {
        setResult(RESULT_OK, Intent().putExtra(key, value))
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (mWebView.canGoBack()) mWebView.goBack() else end(Constants.PAY_WEB_VIEW_BACK, true)
    }

    override fun onDestroy() {
        mWebView.destroy()
        super.onDestroy()
    }

    companion object {
        /** payType and the last argument are not read: the page is shown as it comes. */
        @JvmStatic
        fun createIntent(context: Context, referer: String, payType: String, url: String, portrait: Boolean): Intent =
            Intent(context, PayWebViewActivity::class.java).putExtra("referer", referer).putExtra("url", url)
    }
}
