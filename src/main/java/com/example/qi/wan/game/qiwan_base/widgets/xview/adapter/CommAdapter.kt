/*
 * Keeps items in a list and on each getView inflates a fresh item view for convert to fill through
 * an XQuickViewHolder; each list-changing method notifies observers afterwards.
 */
package com.example.qi.wan.game.qiwan_base.widgets.xview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/** An XBaseAdapter over a list; each item view is inflated from layoutId and filled by convert. */
abstract class CommAdapter<T>(private val context: Context, @LayoutRes private val layoutId: Int) : XBaseAdapter() {
    /**
     * Edits made to this list directly notify no one, so the view is not rebuilt until a notifying
     * method runs.
     */
    val data: MutableList<T> = ArrayList()

    abstract fun convert(holder: XQuickViewHolder?, item: T?, position: Int)

    override fun getCount() = data.size

    override fun getView(position: Int, container: ViewGroup): View {
        // Inflating against the container without attaching gives the view layout params from the
        // container.
        val view = LayoutInflater.from(context).inflate(layoutId, container, false)
        convert(XQuickViewHolder(view), data[position], position)
        return view
    }

    fun replaceAll(list: List<T>?) {
        data.clear()
        if (list != null) data.addAll(list)
        notifyDataSetChanged()
    }

    fun add(item: T) {
        data.add(item)
        notifyDataSetChanged()
    }

    fun addFirst(item: T) {
        data.add(0, item)
        notifyDataSetChanged()
    }

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }
}
