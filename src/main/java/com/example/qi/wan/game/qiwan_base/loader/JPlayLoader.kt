/*
 * Keeps every progress dialog it opens in one list. showLoading builds a non-cancelable dialog
 * with a transparent background and adds it. stopLoading dismisses the dialogs still showing and
 * empties the list.
 */
package com.example.qi.wan.game.qiwan_base.loader

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/**
 * Modal progress dialogs shown while requests run; stopLoading closes all of them.
 */
object JPlayLoader {
    private val loaders = ArrayList<Dialog>()

    fun showLoading(context: Context) {
        val dialog = Dialog(context)
        dialog.setContentView(ProgressBar(context))
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loaders.add(dialog)
        dialog.show()
    }

    fun stopLoading() {
        for (dialog in loaders) if (dialog.isShowing) dialog.dismiss()
        loaders.clear()
    }
}
