package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.util

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.effective.android.panel.PanelSwitchHelper

/** A touch on the message list closes the keyboard or the open panel; the touch still goes to the list. */
class OnLineMsgListTouchListener(private val helper: PanelSwitchHelper?) : RecyclerView.SimpleOnItemTouchListener() {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) helper?.hookSystemBackByPanelSwitcher()
        return false
    }
}
