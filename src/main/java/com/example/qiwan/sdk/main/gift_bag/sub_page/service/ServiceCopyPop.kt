/*
 * A centered popup that names the copied contact and offers Cancel or Confirm. Call setMTitle
 * before the popup is shown, because onCreate reads mTitle into both text views. After it is
 * dismissed, the caller reads onIntent to learn which button closed it.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service

import android.content.Context
import android.view.View
import android.widget.TextView
import com.example.qi.wan.game.qiwan_base.uitl.hideSysUI
import com.example.qiwan.sdk.R
import com.lxj.xpopup.core.CenterPopupView

/** Tells that the contact id was copied and asks whether to open the app; onIntent is the answer. */
class ServiceCopyPop(context: Context) : CenterPopupView(context), View.OnClickListener {
    private var mTitle = ""
    var onIntent = false
        private set

    fun setMTitle(title: String) {
        mTitle = title
    }

    override fun getImplLayoutId(): Int = R.layout.main_service_copy_pop

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.mTitle).text = mTitle
        findViewById<TextView>(R.id.mDes).text = context.getString(R.string.service_copy_pop_des, mTitle)
        intArrayOf(R.id.mCancel, R.id.mConfirm).forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        // A Cancel tap sets this to false. A dismissal without a tap leaves whatever value it had
        // before.
        onIntent = v?.id == R.id.mConfirm
        dismiss()
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }
}
