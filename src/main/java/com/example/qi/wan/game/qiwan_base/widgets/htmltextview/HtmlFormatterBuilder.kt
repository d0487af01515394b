/*
 * Collects the HTML and optional image getter that HtmlFormatter reads; each setter returns the
 * same builder so calls chain.
 */
package com.example.qi.wan.game.qiwan_base.widgets.htmltextview

import android.text.Html

class HtmlFormatterBuilder {
    internal var mHtml: String? = null
    internal var mImageGetter: Html.ImageGetter? = null

    fun setHtml(html: String?) = apply { mHtml = html }

    fun setImageGetter(imageGetter: Html.ImageGetter) = apply { mImageGetter = imageGetter }
}
