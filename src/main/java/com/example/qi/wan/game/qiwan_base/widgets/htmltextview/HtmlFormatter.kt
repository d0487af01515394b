/*
 * Parses the builder's HTML in legacy mode, null as empty, loading images through its image
 * getter.
 */
package com.example.qi.wan.game.qiwan_base.widgets.htmltextview

import android.text.Spanned
import androidx.core.text.HtmlCompat

object HtmlFormatter {
    fun formatHtml(builder: HtmlFormatterBuilder): Spanned =
        HtmlCompat.fromHtml(builder.mHtml ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY, builder.mImageGetter, null)
}
