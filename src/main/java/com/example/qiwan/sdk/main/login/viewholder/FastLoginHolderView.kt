/*
 * Shows a full-size login-choice panel inside a parent view, offering quick login, account login
 * and back, plus links to the service terms and privacy pages. When the host context is a
 * UserLoginEventProxy, the agreement checkbox writes its state to it, and onReViews reads the
 * state back, so agreement survives rebuilding the panel. Quick or account login sets a flag and
 * removes the panel. Removal plays the exit animation before the base removal runs, and the
 * listener given to setListener runs in exitAnim with the panel as receiver, where the caller can
 * read the flags.
 */
package com.example.qiwan.sdk.main.login.viewholder

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import com.example.qi.wan.game.qiwan_base.config.ApiPath
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.h5.SevenGioChiWebViewActivity
import com.example.qiwan.sdk.main.login.SigneInAnim
import com.example.qiwan.sdk.main.login.UserLoginEventProxy

class FastLoginHolderView(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView), View.OnClickListener {
    /**
     * This is a lambda with the panel as receiver. setListener returns the panel so calls can be
     * chained.
     */
    private var mListener: (FastLoginHolderView.() -> Unit)? = null


    fun setListener(mListener: FastLoginHolderView.() -> Unit): FastLoginHolderView {
        this.mListener = mListener
        return this
    }


    private var mCheckBox: CheckBox? = null

    /**
     * These flags are set just before removeFromParent and are never reset in this class.
     */
    var isQuicklyLogin: Boolean = false
    var isAccountLogin: Boolean = false
    override fun initView() {
        mCheckBox = mContentView?.findViewById(R.id.main_sw_mobile_reg_rb)
        // The checkbox is restored before its change listener is attached, so restoring it does
        // not write the same value back to the proxy.
        onReViews()
        mCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            (mContext as? UserLoginEventProxy)?.isAgreeUserDeal = isChecked
        }
        intArrayOf(
            R.id.sw_mobile_reg_clause, R.id.sw_mobile_reg_policy, R.id.sw_quickly_signIn,
            R.id.sw_account_signIn, R.id.btn_tip, R.id.mNavBack
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
        // Quick sign-in starts as the selected option.
        mContentView?.findViewById<View>(R.id.sw_quickly_signIn)?.isSelected = true
    }

    override fun getLayoutId(): Int {
        return R.layout.main_fast_login_view_holder
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                removeFromParent()
            }
            R.id.sw_account_signIn -> {
                isAccountLogin = true
                removeFromParent()
            }
            R.id.sw_quickly_signIn -> {
                // This blocks only a checkbox that exists and is unchecked. A missing checkbox
                // gives null == false, which is false, so quick login goes ahead.
                if (mCheckBox?.isChecked == false) {
                    ToastView.toastInfo(
                        mContext,
                        SevenGioChiSDK.getContext().getString(R.string.tip)
                    )
                    return
                }
                isQuicklyLogin = true
                removeFromParent()

            }
            // The clause link and btn_tip both open the service terms page.
            R.id.sw_mobile_reg_clause, R.id.btn_tip -> {
                SevenGioChiWebViewActivity.entry(
                    mContext,
                    SevenGioChiSDK.getContext().getString(R.string.str_service_terms),
                    url = ApiPath.serviceIdeal()
                )
            }
            R.id.sw_mobile_reg_policy -> {
                SevenGioChiWebViewActivity.entry(
                    mContext,
                    SevenGioChiSDK.getContext().getString(R.string.str_privacy_policy),
                    url = ApiPath.registerProtocol()
                )
            }
        }
    }

    override fun onReViews() {
        super.onReViews()
        (mContext as? UserLoginEventProxy)?.let {
            mCheckBox?.isChecked = it.isAgreeUserDeal
        }
    }

    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        SigneInAnim.enterInAnim(mContentView)
    }

    override fun exitAnim() {
        mListener?.invoke(this)
    }

    override fun onRemove() {
        // The base onRemove runs in the animation's completion callback, so the view stays in
        // place until the exit animation ends.
        SigneInAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // The panel fills its parent and is centered in it.
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

}
