package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean.OnLineBean

/**
 * The work order above the chat: number and state on a bar, its description and date in a frame that a tap on
 * the bar folds or unfolds. One copy floats over the list (onFixed), one scrolls as its header; they share the fold.
 */
class OnLineMsgListHeaderTwo(context: Context) : LinearLayout(context) {
    private var expanded = true
    private val mBar: TextView
    private val mContentFra: View
    private val mDes: TextView
    private val mDate: TextView

    init {
        orientation = VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        inflate(context, R.layout.main_on_line_msg_list_header_two, this)
        mBar = findViewById(R.id.mHeaderBar)
        mContentFra = findViewById(R.id.mHeaderContentFra)
        mDes = findViewById(R.id.mHeaderDes)
        mDate = findViewById(R.id.mHeaderDate)
        mBar.setOnClickListener {
            expanded = !expanded
            show()
        }
    }

    /** Makes this the copy over the list: opaque and raised. */
    fun onFixed() {
        setBackgroundColor(Color.WHITE)
        elevation = resources.displayMetrics.density * 2
    }

    fun upData(info: OnLineBean?) {
        mBar.text = context.getString(R.string.chat_order_bar, info?.orderNum ?: "", info?.stateName ?: "")
        mDes.text = info?.description
        mDate.text = info?.date
    }

    /** Takes the fold of [other]. */
    fun upDataState(other: OnLineMsgListHeaderTwo?) {
        if (other == null || other.expanded == expanded) return
        expanded = other.expanded
        show()
    }

    /** Height of the foldable part as shown now (0 when folded). */
    fun contentFraHeight(): Int = if (mContentFra.visibility == VISIBLE) mContentFra.height else 0

    private fun show() {
        mContentFra.visibility = if (expanded) VISIBLE else GONE
    }
}
