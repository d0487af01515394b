/*
 * Shows a side drawer that hosts a country-code picker. onCreate builds a
 * CountryCodePanelViewHolder inside mPopContainer and copies anchorHeight and mCurrentCountryCode
 * into it. Those fields must therefore be set before the popup is created, because later changes
 * do not reach the holder. A pick is forwarded to callback and closes the drawer. onShow passes
 * the status bar height to the holder, and onDismiss hides the system UI again.
 */
package com.example.qiwan.sdk.main.util.country_code

import android.content.Context
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.qi.wan.game.qiwan_base.uitl.hideSysUI
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ContentViewProxy
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.R
import com.lxj.xpopup.core.DrawerPopupView
import com.lxj.xpopup.util.XPopupUtils

class CountryCodePanelPop(context: Context) :
    DrawerPopupView(context), ContentViewProxy {

    private val h = SizeUtils.dp2px(180f)

    var w = SizeUtils.dp2px(80f)

    private var mCountryCodePanel: CountryCodePanelViewHolder? = null
    var anchorHeight = 0
    var mCurrentCountryCode:CountryCodingV2? = null


    var callback:((CountryCodingV2)->Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.main_dialog_country_picker_pop
    }

    /**
     * Max and actual width are both half the app screen width, e.g. 540 px on a 1080 px screen;
     * the height fills the screen.
     */
    protected override fun getMaxWidth(): Int {
        return (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
    }


    protected override fun getPopupWidth(): Int {
        return (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
    }

    override fun getPopupHeight(): Int {
        return ScreenUtils.getAppScreenHeight()
    }

    override fun onCreate() {
        super.onCreate()
        val container = findViewById<ViewHolderPanelView>(R.id.mPopContainer)
        mCountryCodePanel = CountryCodePanelViewHolder(context,container)
        mCountryCodePanel?.anchorHeight = anchorHeight
        mCountryCodePanel?.mCurrentCountryCode = mCurrentCountryCode

        mCountryCodePanel?.let { container.addViewHolder(this, it) }

        // Auto-dismiss in the holder is off, so the callback below closes this popup after
        // reporting the choice.
        mCountryCodePanel?.isAutoDis = false
        mCountryCodePanel?.callback = {
            callback?.invoke(it)
            dismiss()
        }
    }


    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }

    override fun onShow() {
        super.onShow()
        // Falls back to 0 when hostWindow is null.
        val statusBarHeight = hostWindow?.let { XPopupUtils.getStatusBarHeight(it) } ?: 0
        mCountryCodePanel?.onStatusBar(statusBarHeight)
    }
}
