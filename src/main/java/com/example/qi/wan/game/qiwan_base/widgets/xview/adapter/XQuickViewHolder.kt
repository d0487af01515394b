/*
 * Looks each view up by id on every call and returns the holder so calls chain; a missing id makes
 * the call do nothing.
 */
package com.example.qi.wan.game.qiwan_base.widgets.xview.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.qi.wan.game.qiwan_base.uitl.netUrl

/** Chainable setters on the views of one item view. */
class XQuickViewHolder(private val itemView: View) {
    fun setText(id: Int, text: CharSequence?) = apply { itemView.findViewById<TextView>(id)?.text = text }

    fun setImgNet(id: Int, url: String?) = apply { itemView.findViewById<ImageView>(id)?.netUrl(url) }

    /**
     * Hidden views are GONE, so they take no space.
     */
    fun setVisible(id: Int, visible: Boolean) =
        apply { itemView.findViewById<View>(id)?.visibility = if (visible) View.VISIBLE else View.GONE }

    fun setBgRes(id: Int, res: Int) = apply { itemView.findViewById<View>(id)?.setBackgroundResource(res) }

    fun setOnClickListener(id: Int, listener: (View) -> Unit) =
        apply { itemView.findViewById<View>(id)?.setOnClickListener(listener) }

    /**
     * Sets the click on the whole item view.
     */
    fun setOnClickListener(listener: (View) -> Unit) = apply { itemView.setOnClickListener(listener) }
}
