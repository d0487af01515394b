/*
 * Shows a registration form with a user name, a password, a confirmation and an agreement
 * checkbox, and keeps the checkbox in step with the host context whenever that context is a
 * UserLoginEventProxy. A register tap checks the input locally, then posts the fields to
 * "/register" through RestClient. A successful reply sends a local finish broadcast, saves the
 * user, passes the reply as JSON to the SDK user event callback and calls removeAllFromParent. Two
 * links open web pages in a JPlayV2WebViewViewHolder added over this view, and all view lookups go
 * through mContentView.
 */
package com.example.qiwan.sdk.main.login.viewholder

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.qi.wan.game.qiwan_base.bean.LogInUser
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.config.ApiPath
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qi.wan.game.qiwan_base.widgets.EditTextWithDeleteV2
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.common_util.ChannelUtil
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.h5.view_holder.JPlayV2WebViewViewHolder
import com.example.qiwan.sdk.main.login.SigneInAnim
import com.example.qiwan.sdk.main.login.UserLoginEventProxy
import com.example.qiwan.sdk.main.login.receiver.LogInFinishReceiver

/**
 * 注册
 */
class RegisterViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView), View.OnClickListener {

    /**
     * Nullable because each is found through mContentView with safe calls, and every later use
     * also goes through a safe call.
     */
    private var mCheckbox: CheckBox? = null
    private var mAccountTv: EditTextWithDeleteV2? = null
    private var mPassTv: EditTextWithDeleteV2? = null
    private var mConfirmPassTv: EditTextWithDeleteV2? = null

    override fun initView() {
        mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        mPassTv = mContentView?.findViewById(R.id.sw_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.sw_confirm_pass)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        // Writes the agreement into the proxy so other holders sharing the same context see it;
        // onReViews reads it back.
        mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            if (mContext is UserLoginEventProxy) {
                (mContext as UserLoginEventProxy).setAgreeUserDeal(isChecked)
            }
        }
        // Runs after the listener is attached, so if restoring changes the box, the listener
        // writes the same value back to the proxy.
        onReViews()
        // btn_tip and tv_policy both lead to onPolicy in onClick.
        intArrayOf(R.id.sw_page_back, R.id.sw_login, R.id.btn_tip, R.id.tv_server, R.id.tv_policy).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun getLayoutId(): Int = R.layout.main_register_login_view_holder

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.sw_page_back -> removeFromParent()
            R.id.sw_login -> onRegister()
            R.id.btn_tip -> {
                // DebouncingUtils.isValid drops repeated taps on the same view within a short
                // interval, so quick double taps do not stack two web holders.
                if (DebouncingUtils.isValid(v)) onPolicy()
            }
            R.id.tv_server -> {
                if (DebouncingUtils.isValid(v)) onServer()
            }
            R.id.tv_policy -> {
                if (DebouncingUtils.isValid(v)) onPolicy()
            }
        }
    }

    private fun onRegister() {
        val userName = mAccountTv?.getTextString() ?: ""
        val pass = mPassTv?.getTextString() ?: ""
        val confirmPass = mConfirmPassTv?.getTextString() ?: ""
        // Compares with false rather than negating, so a missing checkbox gives null, passes this
        // check and lets registration continue.
        if (mCheckbox?.isChecked == false) {
            Toast.makeText(mContext, mContext.getString(R.string.tip), Toast.LENGTH_LONG).show()
            return
        }
        // The order of checks is agreement, then a non-empty name and password, then a matching
        // confirmation. For example, name "a", password "x" and confirmation "y" show the unequal
        // hint and send no request.
        if (userName.isNotEmpty() && pass.isNotEmpty()) {

            if (confirmPass != pass) {
                ToastView.toastInfo(mContext, SevenGioChiSDK.getContext().getString(R.string.str_password_unequal_hint))
                return
            }

            // A null channel is sent as an empty inv parameter.
            val inv = ChannelUtil.getChannel(mContext) ?: ""
            // DataConvert parses the reply into LogInUser, and the outcome goes to exactly one of
            // success, error (server code and message) or failure.
            RestClient.builder(DataConvert<LogInUser>(LogInUser::class.java, false))
                    .url("/register")
                    .params("user", userName)
                    .params("pass", pass)
                    .params("verify", confirmPass)
                    .params("inv", inv)
                    .success(object : ISuccess<LogInUser> {
                        override fun onSuccess(response: LogInUser) {
                            onLogInUser(response)
                        }

                    }).error(object : IError {
                        override fun onError(code: Int, msg: String) {
                            // Shows the server's message as given and ignores the code.
                            ToastView.toastInfo(SevenGioChiSDK.getContext(), msg);
                        }
                    }).failure(object : IFailure {
                        override fun onFailure() {
                            ToastView.toastInfo(SevenGioChiSDK.getContext(), SevenGioChiSDK.getContext().getString(R.string.str_network_connection_exception))
                        }
                    }).build()
                    .post()
        } else {
            ToastView.toastInfo(mContext, SevenGioChiSDK.getContext().getString(R.string.str_name_or_password_not_null_hint))
        }
    }

    private fun onPolicy() {

        // Opens the page as a new holder in the same parent, with the app name as its title and
        // this content view passed to addToParent.
        JPlayV2WebViewViewHolder(mContext, mParentView)
                .setWebUrl(ApiPath.policyIdeal())
                .setTitleTxt(AppUtils.getAppName())
                .addToParent(mContentView)
    }

    private fun onServer() {

        JPlayV2WebViewViewHolder(mContext, mParentView)
                .setWebUrl(ApiPath.serviceIdeal())
                .setTitleTxt(AppUtils.getAppName())
                .addToParent(mContentView)
    }

    private fun onLogInUser(response: LogInUser) {

        // Receivers listening through LocalBroadcastManager for the action "LogInFinishReceiver"
        // get the extra LogInFinish set to true, and this happens before the user is saved.
        LocalBroadcastManager.getInstance(SevenGioChiSDK.getContext()).sendBroadcast(Intent(SevenGioChiSDK.getContext(), LogInFinishReceiver::class.java).apply {
            action = "LogInFinishReceiver"
            val mLogInFinish = true
            putExtra("LogInFinish", mLogInFinish)
        });
        //保存用户信息
        UserInfo.saveLogInUser(response)
        //注册事件
        ToastView.toastInfo(mContext, SevenGioChiSDK.getContext().getString(R.string.str_register_success))
        // The callback receives the whole LogInUser serialized by Gson.
        SevenGioChiSDK.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        // Unlike the back button's removeFromParent, this calls removeAllFromParent after
        // registration succeeds.
        removeAllFromParent()
    }

    /**
     * Starts from the base parameters, then fills the parent in both directions and centers the
     * content.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * preView is ignored, and the entry animation comes from SigneInAnim.
     */
    override fun enterInAnim(preView: ViewHolderContentView?) {
        SigneInAnim.enterInAnim(mContentView)
    }

    /**
     * Left empty because the exit animation runs in onRemove.
     */
    override fun exitAnim() {
    }

    override fun onRemove() {
        // The base onRemove is passed as a lambda to SigneInAnim.exitAnim, so it runs only when
        // that function calls it.
        SigneInAnim.exitAnim(mContentView) {
            super@RegisterViewHolder.onRemove()
        }
    }

    /**
     * Reloads the checkbox from the proxy when the holder is shown again, picking up any change
     * made elsewhere on the same context.
     */
    override fun onReViews() {
        super.onReViews()
        if (mContext is UserLoginEventProxy) {
            mCheckbox?.isChecked = (mContext as UserLoginEventProxy).isAgreeUserDeal
        }
    }
}
