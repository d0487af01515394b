/*
 * Shows the same web page and title bar as the full-screen activity, but as a view-holder panel
 * laid over its parent. The setters return this, so they can be chained. initView reads mUrl and
 * mTitle when the view is built, so values set afterwards do not reach a built view.
 */
package com.example.qiwan.sdk.main.h5.view_holder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.R

/** A web page with a title bar as a panel; set the url and title before addToParent. */
class JPlayV2WebViewViewHolder(context: Context, parentView: ViewGroup) : AbsViewHolder(context, parentView) {
    private var mUrl = ""
    private var mTitle: String? = null
    private var mWebView: WebView? = null

    fun setWebUrl(url: String) = apply { mUrl = url }

    fun setTitleTxt(title: String?) = apply { mTitle = title }

    override fun getLayoutId() = R.layout.main_h5_web_view

    override fun initView() {
        mContentView?.findViewById<TextView>(R.id.mWebTitle)?.text = mTitle
        // Back removes the whole panel; it does not step back in the page's history.
        mContentView?.findViewById<View>(R.id.mWebBack)?.setOnClickListener { removeFromParent() }
        mWebView = mContentView?.findViewById<WebView>(R.id.mWebView)?.apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            loadUrl(mUrl)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams = super.layoutParams().apply {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onRemove() {
        super.onRemove()
        // The WebView is destroyed here, so a removed holder cannot show its page again.
        mWebView?.destroy()
    }
}
