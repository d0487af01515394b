package com.example.qi.wan.game.qiwan_base.widgets.htmltextview

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.Html
import android.widget.TextView
import com.example.qi.wan.game.qiwan_base.uitl.loadBitmap

/**
 * Gives each <img> an empty drawable and fetches the image off the main thread; when it arrives the
 * drawable gets it, sized to the TextView's width (always if matchParentWidth, else only when wider),
 * and the text is set again so the layout makes room.
 */
class HtmlHttpImageGetter(private val textView: TextView?, private val matchParentWidth: Boolean) : Html.ImageGetter {
    override fun getDrawable(source: String?): Drawable {
        val holder = LevelListDrawable()
        val tv = textView ?: return holder
        if (source.isNullOrEmpty()) return holder
        loadBitmap(source) { bitmap ->
            if (bitmap == null) return@loadBitmap
            val avail = tv.width - tv.totalPaddingLeft - tv.totalPaddingRight
            var w = bitmap.width
            var h = bitmap.height
            if (avail > 0 && (matchParentWidth || w > avail)) {
                h = h * avail / w
                w = avail
            }
            val image = BitmapDrawable(tv.resources, bitmap)
            image.setBounds(0, 0, w, h)
            holder.addLevel(1, 1, image)
            holder.setBounds(0, 0, w, h)
            holder.level = 1
            tv.text = tv.text
        }
        return holder
    }
}
