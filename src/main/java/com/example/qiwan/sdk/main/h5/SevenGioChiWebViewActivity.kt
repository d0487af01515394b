/*
 * Shows a web page full-screen under a title bar, with both the page and the title taken from the
 * starting intent's extras. entry puts the title and url into the intent, and onCreate reads them
 * back. The bar's back button and the system back both go through onBackPressedSupport.
 */
package com.example.qiwan.sdk.main.h5

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.example.qi.wan.game.qiwan_base.JPlayBaseActivity
import com.example.qiwan.sdk.R

/** A web page with a title bar; back goes back in the page's history first. */
class SevenGioChiWebViewActivity : JPlayBaseActivity() {
    private var mWebView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_h5_web_view)
        findViewById<TextView>(R.id.mWebTitle).text = intent.getStringExtra("title")
        findViewById<View>(R.id.mWebBack).setOnClickListener { onBackPressedSupport() }
        mWebView = findViewById<WebView>(R.id.mWebView).apply {
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps link navigation inside this WebView.
            webViewClient = WebViewClient()
            loadUrl(intent.getStringExtra("url") ?: "")
        }
    }

    override fun onBackPressedSupport() {
        if (mWebView?.canGoBack() == true) mWebView?.goBack() else super.onBackPressedSupport()
    }

    override fun onDestroy() {
        // Releases the WebView's resources when the screen is destroyed.
        mWebView?.destroy()
        super.onDestroy()
    }

    companion object {
        /** Opens url under title (no caller passes the third argument). */
        fun entry(context: Context, title: String?, html: String? = null, url: String) {
            val intent = Intent(context, SevenGioChiWebViewActivity::class.java)
                .putExtra("title", title).putExtra("url", url)
            // A context that is not an activity, such as the application, needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
