/*
 * Shows a centered popup with a title and an HTML description taken from mChargeBean, and renders
 * images in the description through an image getter bound to the text view. The caller sets
 * mChargeBean before the popup is created, because onCreate reads it only once. A null bean or
 * null info leaves both texts without content.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.qiwan_base.uitl.hideSysUI
import com.example.qi.wan.game.qiwan_base.widgets.htmltextview.HtmlFormatter
import com.example.qi.wan.game.qiwan_base.widgets.htmltextview.HtmlFormatterBuilder
import com.example.qi.wan.game.qiwan_base.widgets.htmltextview.HtmlHttpImageGetter
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean.ChargeBean
import com.lxj.xpopup.core.CenterPopupView

class ChargeFragmentDesPop(context: Context) : CenterPopupView(context) {
    var mChargeBean: ChargeBean? = null
    /**
     * True only when the popup was closed through the read_over button; any other dismissal leaves
     * it false.
     */
    var readOver: Boolean = false
    override fun getImplLayoutId(): Int = R.layout.main_charge_fragment_des_pop

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.read_over).setOnClickListener {
            readOver = true
            dismiss()
        }
        findViewById<TextView>(R.id.mTitle).setText(mChargeBean?.info?.payDescriptionTitle)
        val desTv = findViewById<TextView>(R.id.mDesTv)
        desTv.setText(
            HtmlFormatter.formatHtml(
                HtmlFormatterBuilder()
                    .setHtml(mChargeBean?.info?.payDescription)
                    .setImageGetter(HtmlHttpImageGetter(desTv, true))
            )
        )
    }

    override fun getMaxWidth(): Int {
        // Half the app screen width, e.g. 1080 px gives a maximum width of 540 px.
        return (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
    }


    override fun onDismiss() {
        super.onDismiss()
        hideSysUI(context)
    }
}
