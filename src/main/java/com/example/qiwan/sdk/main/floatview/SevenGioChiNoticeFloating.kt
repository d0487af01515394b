/*
 * Floating notice panel: setContent renders a string as HTML in the text view, and onCloseView
 * attaches a caller's callback to the close button.
 */
package com.example.qiwan.sdk.main.floatview

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.example.qiwan.sdk.R

class SevenGioChiNoticeFloating @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SevenGioChiFloatView(context, attrs, defStyleAttr) {
    private var hintTv: TextView? = null

    init {
        inflate(context, R.layout.main_notice_v2, this)
        hintTv = findViewById(R.id.m_notice_tv)
    }

    fun setContent(mContent: String) {
        // Markup in mContent is interpreted, so tags are styled rather than shown literally.
        hintTv?.text = Html.fromHtml(mContent)
    }

    /**
     * Each call replaces the button's earlier listener; a null callback keeps the button clickable
     * but makes a click do nothing.
     */
    fun onCloseView(callbacks: (() -> Unit)?) {
        findViewById<View>(R.id.m_notice_btn).setOnClickListener {
            callbacks?.invoke()
        }
    }
}
