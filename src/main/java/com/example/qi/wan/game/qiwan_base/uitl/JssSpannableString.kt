package com.example.qi.wan.game.qiwan_base.uitl

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Text styled in steps: first(target) picks the first occurrence of target, and the calls after it
 * style that range (nothing when target is absent).
 */
class JssSpannableString(private val context: Context, text: CharSequence) : SpannableString(text) {
    private var start = 0
    private var end = 0

    fun first(target: String): JssSpannableString {
        val i = if (target.isEmpty()) -1 else toString().indexOf(target)
        start = i.coerceAtLeast(0)
        end = if (i < 0) 0 else i + target.length
        return this
    }

    fun bold() = span(StyleSpan(Typeface.BOLD))

    fun textColor(@ColorRes color: Int) = span(ForegroundColorSpan(ContextCompat.getColor(context, color)))

    /** Makes the range a link in the given colour, without underline; view gets link movement. */
    fun onClick(view: View, @ColorRes color: Int, action: () -> Unit): CharSequence {
        (view as? TextView)?.movementMethod = LinkMovementMethod.getInstance()
        return span(object : ClickableSpan() {
            override fun onClick(widget: View) = action()

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, color)
                ds.isUnderlineText = false
            }
        })
    }

    private fun span(what: Any): JssSpannableString {
        if (end > start) setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
