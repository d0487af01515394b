package com.example.qi.wan.game.qiwan_base.uitl

import android.content.Context
import android.widget.Toast
import com.example.qi.wan.game.qiwan_base.widgets.toasty.Toasty

/** Info toasts (short) and hints (long) through Toasty; a null message shows nothing. */
object ToastView {
    @JvmStatic
    fun toastInfo(context: Context, msg: String?) {
        Toasty.info(context, msg ?: return, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun toastHint(context: Context, msg: String) {
        Toasty.info(context, msg, Toast.LENGTH_LONG).show()
    }
}
