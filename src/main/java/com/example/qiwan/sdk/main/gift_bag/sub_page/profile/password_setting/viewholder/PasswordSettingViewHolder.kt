/*
 * Builds the password form from its layout: it finds the account label and the three password
 * inputs, shows the account text, and hides the current-password row when not resetting. initView
 * reads mAccountTxt and isResetPw once, so the two setters only show an effect if called before
 * it. Calling them later does not change the bound views.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.password_setting.viewholder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.example.qi.wan.game.qiwan_base.widgets.EditTextWithDeleteV2
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.R

class PasswordSettingViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView) {

    private var mAccount: TextView? = null
    private var mPrimaryPw: EditTextWithDeleteV2? = null
    private var mNewPw: EditTextWithDeleteV2? = null
    private var mConfirmPw: EditTextWithDeleteV2? = null
    private var mPrimaryPwFrame: View? = null

    private var mAccountTxt: String = ""
    /**
     * Defaults to true, so the current-password row stays visible unless setOnResetPw(false) comes
     * before initView.
     */
    private var isResetPw: Boolean = true

    /**
     * Before initView binds the inputs, the three getters return an empty string instead of null.
     */
    fun getPrimaryPw(): String = mPrimaryPw?.getTextString() ?: ""
    fun getNewPw(): String = mNewPw?.getTextString() ?: ""
    fun getConfirmPw(): String = mConfirmPw?.getTextString() ?: ""
    fun setOnResetPw(isResetPw: Boolean) { this.isResetPw = isResetPw}
    fun setOnAccountTxt(mAccountTxt: String) { this.mAccountTxt = mAccountTxt}


    override fun getLayoutId(): Int = R.layout.main_password_setting_view_holder

    override fun initView() {
        mAccount = mContentView?.findViewById(R.id.password_setting_account)
        mPrimaryPw = mContentView?.findViewById(R.id.password_setting_primary_pw)
        mNewPw = mContentView?.findViewById(R.id.password_setting_new_pw)
        mConfirmPw = mContentView?.findViewById(R.id.password_setting_confirm_pw)
        mPrimaryPwFrame = mContentView?.findViewById(R.id.password_setting_primary_pw_frame)
        mAccount?.setText(mAccountTxt)
        // GONE also removes the row's space from the layout, so the new-password fields move up.
        if (!isResetPw) mPrimaryPwFrame?.setVisibility(View.GONE)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Keeps the base parameters and only widens the view to fill its parent.
        val params = super.layoutParams()
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        return params
    }
}
