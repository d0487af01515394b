package com.example.qi.wan.game.qiwan_base.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bin.david.form.core.SmartTable
import com.bin.david.form.data.column.Column

/**
 * A frame holding one SmartTable of rows T. The columns handler sees each column once, when the first rows made them.
 */
class SmartTableFrame<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val table = SmartTable<T>(context)
    private var columnsHandler: ((Column<*>?, Int) -> Unit)? = null
    private var viewSizeChange: ((Int, Int) -> Unit)? = null
    private var columnsHandled = false

    init {
        addView(table, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setColumnsHandler(handler: (Column<*>?, Int) -> Unit) {
        columnsHandler = handler
        columnsHandled = false
        handleColumns()
    }

    fun setViewSizeChange(change: (Int, Int) -> Unit) {
        viewSizeChange = change
    }

    /** Runs at once on the table, for settings such as its config. */
    fun setTableInitExtra(extra: (SmartTable<T>) -> Unit) {
        extra(table)
        table.notifyDataChanged()
    }

    fun upTableData(list: List<T>) {
        table.setData(list)
        handleColumns()
    }

    /** atEnd: after the present rows, else before them. */
    fun addTableData(list: List<T>, atEnd: Boolean) {
        table.addData(list, atEnd)
        handleColumns()
    }

    private fun handleColumns() {
        val handler = columnsHandler ?: return
        if (columnsHandled || table.columns.isEmpty()) return
        columnsHandled = true
        table.columns.forEachIndexed { i, column -> handler(column, i) }
        table.notifyDataChanged()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewSizeChange?.invoke(w, h)
    }
}
