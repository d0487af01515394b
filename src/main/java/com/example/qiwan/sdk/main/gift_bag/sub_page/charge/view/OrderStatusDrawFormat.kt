/*
 * Sets the status cell's text colour from the row's state code before the library's text drawing
 * runs.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.format.draw.TextDrawFormat
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean.StoreExChangeTab

/** The order status cell: its text coloured by the status (under review, done, rejected). */
class OrderStatusDrawFormat : TextDrawFormat<StoreExChangeTab>() {
    override fun draw(canvas: Canvas, rect: Rect, cell: CellInfo<StoreExChangeTab>, paint: Paint) {
        // States 0, 1 and 2 each get a fixed opaque colour; any other state, or a missing row,
        // keeps the paint's current colour.
        paint.color = when (cell.data?.state) {
            0 -> 0xFFE08A00.toInt()
            1 -> 0xFF2E9D4A.toInt()
            2 -> 0xFFD93025.toInt()
            else -> paint.color
        }
        super.draw(canvas, rect, cell, paint)
    }
}
