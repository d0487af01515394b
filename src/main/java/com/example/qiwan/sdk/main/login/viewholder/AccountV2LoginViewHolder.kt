/*
 * Shows a login panel inside a parent view and posts the typed account and password to "/login".
 * The host supplies callbacks for the policy check, the stored account, and the register and
 * forgot actions. When the context implements UserLoginEventProxy, the agreement checkbox is kept
 * in step with it both ways. After a successful response the panel broadcasts a local
 * login-finished intent, saves the user, hands the user's JSON to the SDK user event and finishes
 * the host Activity. onAccountUser is read inside initView, so it must be set before initView runs
 * for the account field to be prefilled.
 */
package com.example.qiwan.sdk.main.login.viewholder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.qi.wan.game.qiwan_base.bean.LogInUser
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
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
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.login.UserLoginEventProxy
import com.example.qiwan.sdk.main.login.receiver.LogInFinishReceiver
import com.lxj.xpopup.XPopup

/**
 * 账号登陆
 */
class AccountV2LoginViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView),
    View.OnClickListener {
    /**
     * Invoked before each login request; a result of false stops the request, while a null
     * callback lets it go ahead.
     */
    var onPolicyAgree: (() -> Boolean)? = null
    /**
     * Read once in initView to prefill the account field; a null user name fills it with an empty
     * string.
     */
    var onAccountUser: (() -> LogInUser?)? = null
    var registerAction: (() -> Unit)? = null
    var forgetAction: (() -> Unit)? = null

    private var mCheckbox: CheckBox? = null
    private var loginAccount: EditTextWithDeleteV2? = null
    private var loginPass: EditTextWithDeleteV2? = null
    private var btnLogin: TextView? = null

    override fun initView() {
        btnLogin = mContentView?.findViewById(R.id.btn_login)
        loginPass = mContentView?.findViewById(R.id.sw_pass)
        loginAccount = mContentView?.findViewById(R.id.sw_account)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        //登陆账号加载本地用户
        onAccountUser?.invoke()?.let { data ->
            loginAccount?.setText(data.user ?: "")
        }
        // 如果使用其他登陆方式时加载上次登陆的用户
        if ((mContext is UserLoginEventProxy)) {
            // In auth-login mode, the first saved account replaces any earlier prefill; an empty
            // list leaves the field unchanged.
            if ((mContext as UserLoginEventProxy).isAuthLogin()) {
                val list = UserInfo.getAccountList()
                if (list.isNotEmpty()) {
                    this.loginAccount?.setText(list[0].user ?: "")
                }
            }
        }
        // Both fields call check() after each change, so the button is selected only while both
        // fields hold text.
        loginAccount?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }
        // Sets the checkbox from the proxy before its listener is attached below, so this initial
        // value is not written back to the proxy.
        onReViews()
        //用户协议checkbox
        mCheckbox?.setOnCheckedChangeListener { buttonView, isChecked ->
            if ((mContext is UserLoginEventProxy)) {
                (mContext as UserLoginEventProxy).setAgreeUserDeal(isChecked)
            }
        }
        loginPass?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }
        val ids = intArrayOf(
            R.id.sw_page_back, R.id.ll_forget, R.id.ll_register, R.id.btn_login, R.id.btn_tip, R.id.contact_sever
        )
        // Each listed view sends its clicks to onClick; an id that findViewById does not find is
        // skipped by the null-safe call.
        for (id in ids) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_account_v2_login_view_holder
    }

    fun clear() {
        loginPass?.setText("")
        loginAccount?.setText("")
    }

    /**
     * Fills the parent's width and centres the panel within it.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.gravity = Gravity.CENTER
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // DebouncingUtils.isValid ignores rapid repeat taps on the same view; back and login
            // taps are not debounced.
            R.id.contact_sever -> if (DebouncingUtils.isValid(v)) {
                showContactSever()
            }

            R.id.sw_page_back -> removeFromParent()
            R.id.ll_forget -> if (DebouncingUtils.isValid(v)) forgetAction?.invoke()
            R.id.btn_tip, R.id.ll_register -> if (DebouncingUtils.isValid(v)) registerAction?.invoke()
            // Login is gated on check() itself, not on the button's selected state.
            R.id.btn_login -> if (check()) {
                onLogin()
            }
        }
    }

    private fun showContactSever() {
        XPopup.Builder(mContext)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .hasBlurBg(true)
            .asCustom(ContactSeverPop(mContext)).show()
    }

    /**
     * 检查账号和密码是否填写完毕
     */
    private fun check(): Boolean {
        // A null field counts as empty, so check() returns false until both views exist and hold
        // text.
        if ((loginPass?.textString ?: "").isNotEmpty()) {
            if ((loginAccount?.textString ?: "").isNotEmpty()) {
                return true
            }
        }
        return false
    }

    private fun onLogin() {
        // The let block runs only when the callback is set, and returns early only on false.
        onPolicyAgree?.invoke()?.let {
            if (!it) {
                return
            }
        }
        // DataConvert parses the response into LogInUser; success goes to onLogInUser, a server
        // error shows its message as a toast, and a network failure shows the interruption hint.
        RestClient.builder<LogInUser>(DataConvert(LogInUser::class.java)).url("/login")
            .params("user", loginAccount?.textString ?: "")
            .params("pass", loginPass?.textString ?: "")
            .loader(mContext)
            .success(object : ISuccess<LogInUser> {
                override fun onSuccess(response: LogInUser?) {
                    onLogInUser(response)
                }
            }).error(object : IError {
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(mContext, msg)
                }
            }).failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(
                        mContext, SevenGioChiSDK.getContext().getString(R.string.str_network_intgerruption_and_check__hint)
                    )
                }
            }).build().post()
    }

    /**
     * Runs in this order: broadcast login finished, save the user, pass its JSON to the user
     * event, then finish the Activity; the cast throws if mContext is not an Activity, after the
     * earlier steps have already run.
     */
    private fun onLogInUser(response: LogInUser?) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(SevenGioChiSDK.getContext())
        val intent = Intent(SevenGioChiSDK.getContext(), LogInFinishReceiver::class.java)
        intent.action = "LogInFinishReceiver"
        intent.putExtra("LogInFinish", true)
        localBroadcastManager.sendBroadcast(intent)
        UserInfo.saveLogInUser(response)
        SevenGioChiSDK.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    /**
     * Swaps visibility instead of animating: the previous panel is hidden and this one is shown.
     */
    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        mPreView?.visibility = View.GONE
        mContentView?.visibility = View.VISIBLE
    }

    /**
     * Reverses enterInAnim by showing the previous panel, reached through the content view's
     * mPreView, and hiding this one.
     */
    override fun exitAnim() {
        mContentView?.mPreView?.visibility = View.VISIBLE
        mContentView?.visibility = View.GONE
    }

    /**
     * Copies the proxy's agreement flag into the checkbox each time it is called; without a proxy
     * the checkbox keeps its current state.
     */
    override fun onReViews() {
        super.onReViews()
        if ((mContext is UserLoginEventProxy)) {
            mCheckbox?.isChecked = (mContext as UserLoginEventProxy).isAgreeUserDeal()
        }
    }
}
