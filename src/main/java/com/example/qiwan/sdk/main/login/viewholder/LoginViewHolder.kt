/*
 * Runs the SDK login screen. Two tabs switch a ViewSwitcher between an account-login holder and a
 * mobile-login holder. A row of buttons opens policy pages, third-party sign-ins or a fast-login
 * sheet. Every third-party button goes through onBeforeLogin, which checks the agreement box and,
 * on first launch, an agreement dialog. Their sign-in data is then posted to /loginthird, and both
 * that call and the tourist call end in onLogInUser. That method broadcasts completion, saves the
 * user, reports it and finishes the hosting Activity, so the context must be an Activity for a
 * login to complete.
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
import android.widget.Toast
import android.widget.ViewSwitcher
import androidx.activity.result.ActivityResultLauncher
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.qi.wan.game.qiwan_base.bean.LogInUser
import com.example.qi.wan.game.qiwan_base.bean.TabEntity
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.config.ApiPath
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qi.wan.game.qiwan_base.uitl.otherlogin.LoginData
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ContentViewProxy
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.common_util.ChannelUtil
import com.example.qiwan.sdk.chanel.third_log_in.FaceBookSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.GoogleSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.JPlayTwitterManager
import com.example.qiwan.sdk.chanel.third_log_in.LineSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.TiktokManager
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.h5.view_holder.JPlayV2WebViewViewHolder
import com.example.qiwan.sdk.main.login.LoginAlertDialog
import com.example.qiwan.sdk.main.login.UserLoginEventProxy
import com.example.qiwan.sdk.main.login.receiver.LogInFinishReceiver
import com.example.qiwan.sdk.main.util.HttpImpl
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

/**
 * Serves as the click listener for the button row and the listener for the tabs. The two child
 * login holders are attached with this holder as their ContentViewProxy.
 */
class LoginViewHolder(context: Context, parentView: ViewGroup) :
    AbsViewHolder(context, parentView), View.OnClickListener, OnTabSelectListener {
    private var mCommonTabLayout: CommonTabLayout? = null
    private var mViewSwitcher: ViewSwitcher? = null

    private var mMobileLogin: MobileV2LoginViewHolder? = null

    private var mAccount: AccountV2LoginViewHolder? = null

    private var mCheckbox: CheckBox? = null
    private var mLoginFl: FrameLayout? = null

    /**
     * Index of the switcher child now shown. showLayer compares the tab's current index with it to
     * choose a one-step animation or a direct jump.
     */
    private var showIndex = 0

    override fun getLayoutId() = R.layout.main_login

    override fun initView() {
        mViewSwitcher = getMContentView()?.findViewById(R.id.mViewSwitcher)
        mCommonTabLayout = getMContentView()?.findViewById(R.id.mCommonTabLayout)
        mCheckbox = getMContentView()?.findViewById(R.id.checkbox)
        mLoginFl = getMContentView()?.findViewById(R.id.sw_login_fl)
        // Runs before the change listener is attached, so restoring the saved agreement state here
        // does not write it back through setAgreeUserDeal.
        onReViews()
        // Mirrors every toggle into the context when it implements UserLoginEventProxy; other
        // contexts keep the state only in the checkbox.
        mCheckbox?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (getMContext() is UserLoginEventProxy) {
                (getMContext() as UserLoginEventProxy).setAgreeUserDeal(isChecked)
            }
        }
        initListener()

        getMContentView()?.findViewById<ViewGroup>(R.id.mMobileLayout)?.let {
            mMobileLogin = MobileV2LoginViewHolder(getMContext(), it).apply {
                // The mobile holder asks this lambda before acting. It returns the checkbox state
                // and shows the agreement hint when the box is unticked.
                onPolicyAgree = {
                    val checked = mCheckbox?.isChecked ?: false
                    if (!checked) ToastView.toastInfo(getMContext(), getMContext().getString(R.string.tip))
                    checked
                }
                addToParent(this@LoginViewHolder as ContentViewProxy)
            }
        }

        getMContentView()?.findViewById<ViewGroup>(R.id.mAccountLayout)?.let {
            mAccount = AccountV2LoginViewHolder(getMContext(), it).apply {
                // Reads mAccountUser when invoked rather than when wired, so a user passed to
                // setUser later is still seen.
                onAccountUser = { mAccountUser }
                addToParent(this@LoginViewHolder as ContentViewProxy)
                onPolicyAgree = {
                    val checked = mCheckbox?.isChecked ?: false
                    if (!checked) ToastView.toastInfo(getMContext(), getMContext().getString(R.string.tip))
                    checked
                }
                // Register and forget screens are opened by this holder, stacked over its own
                // content.
                registerAction = {
                    onToRegister()
                }

                forgetAction = {
                    onToForget()
                }
            }
        }

        // showLayer uses the tab index as the switcher child index, so tab 0 (account) pairs with
        // child 0 and tab 1 (mobile) with child 1.
        val entry = arrayListOf<CustomTabEntity>(
            TabEntity(R.string.account_log_in),
            TabEntity(R.string.mobile_log_in)
        )

        mCommonTabLayout?.setTabData(entry)
        // Set before the listener is registered; the following showLayer then sees current 0
        // against showIndex 0 and leaves the switcher as it is.
        mCommonTabLayout?.setCurrentTab(showIndex)
        mCommonTabLayout?.setOnTabSelectListener(this)

        showLayer()
    }

    override fun onTabSelect(position: Int) {
        showLayer()
    }

    override fun onTabReselect(position: Int) {

    }

    /**
     * Example: moving from tab 0 to 1 gives a difference of 1 and calls showNext; going back gives
     * -1 and calls showPrevious. Larger jumps set displayedChild directly, and a difference of 0
     * changes nothing.
     */
    private fun showLayer() {
        val currentPosition = mCommonTabLayout?.currentTab ?: 0
        if (currentPosition - showIndex == 1) {
            mViewSwitcher?.showNext()
        } else if (currentPosition - showIndex == -1) {
            mViewSwitcher?.showPrevious()
        } else if (currentPosition - showIndex != 0) {
            mViewSwitcher?.displayedChild = currentPosition
        }
        showIndex = currentPosition
    }

    private var mAccountUser: LogInUser? = null

    /**
     * Returns this so the call can be chained after construction.
     */
    fun setUser(account: LogInUser): LoginViewHolder {
        mAccountUser = account
        return this

    }

    private fun onToForget() {
        // Built on the parent view and added over this content, so this screen stays beneath it.
        ForgetPassWordV2ViewHolder(getMContext(), getMParentView())
            .addToParent(getMContentView())

    }

    private fun onToRegister() {
        RegisterViewHolder(getMContext(), getMParentView())
            .addToParent(getMContentView())
    }

    private fun initListener() {
        // When the configurator returns no game background, isTourist falls back to false, which
        // hides the other-login frame.
        val platform = SevenGioChiSDK.getConfigurator().getGameBackground()
        val isTourist = platform?.isTourist_2 ?: false
        val array = arrayListOf<Int>(
            R.id.btn_tip, R.id.tv_server, R.id.tv_policy, R.id.sw_google,
            R.id.sw_facebook, R.id.sw_twitter, R.id.sw_line, R.id.sw_tiktok, R.id.tv_other_login_frame
        )
        // Ids missing from the layout are skipped by the null-safe findViewById. A hidden view
        // still keeps its click listener.
        for (it in array) {
            getMContentView()?.findViewById<View?>(it)?.let { view ->
                view.setOnClickListener(this)

                // In the Google channel the Facebook, Twitter and Line buttons are hidden; the
                // Google and TikTok buttons stay visible.
                if (HttpImpl.getInstance().isGoogleChanel()) {
                    if (extra().contains(it)) {
                        view.visibility = View.GONE
                    }
                }
                if (!isTourist) {
                    if (extraLeve2().contains(it)) {
                        view.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun extraLeve2() = intArrayOf(
        R.id.tv_other_login_frame
    )

    private fun extra() = arrayListOf(
        R.id.sw_facebook,
        R.id.sw_twitter,
        R.id.sw_line,
    )

    /**
     * Centres the screen and makes it fill the parent in both directions.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Only the three web-page buttons are debounced through DebouncingUtils; the login buttons are
     * not debounced here.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) onPolicy()
            }
            R.id.tv_other_login_frame -> {
                // Passes ignoredCheckbox = true, so the fast-login sheet opens even with the
                // agreement box unticked. The first-launch dialog still applies.
                onBeforeLogin(true) {
                    showFastLoginDialog()
                }
            }
            // onSignByGoogle checks the checkbox again after onBeforeLogin has run.
            R.id.sw_google -> {
                onBeforeLogin {
                    onSignByGoogle(v.id)
                }
            }
            R.id.tv_server -> if (DebouncingUtils.isValid(v)) onServer()
            R.id.tv_policy -> if (DebouncingUtils.isValid(v)) onPolicy()

            R.id.sw_facebook -> {
                onBeforeLogin {
                    onFacebookLogIn()
                }
            }
            R.id.sw_twitter -> {
                onBeforeLogin{
                    onTwitterLogIn()
                }
            }
            R.id.sw_line -> {
                onBeforeLogin{
                    onLineLogIn()
                }
            }
            R.id.sw_tiktok -> {
                onBeforeLogin{
                    enterTiktok()
                }
            }
        }
    }

    private fun onTwitterLogIn() {
        // Casts the context to Activity, so a non-Activity context throws ClassCastException. Only
        // the success callback is handled, and its data goes to onSuccessData.
        JPlayTwitterManager.getInstance().logIn((getMContext() as Activity),
            object : JPlayTwitterManager.AuthTwitterCallback {
                override fun success(mLoginData: LoginData) {
                    onSuccessData(mLoginData)
                }
            })
    }

    private fun enterTiktok() {
        TiktokManager.getInstance().logIn(getMContext() as Activity,
            object : TiktokManager.TiktokLoginCallBack {
                override fun onAccessToken(mAuthCode: LoginData) {
                    onSuccessData(mAuthCode)
                }
            })
    }

    /**
     * Opens the policy page in a web holder stacked over this content, titled with the app name.
     */
    private fun onPolicy() {
        JPlayV2WebViewViewHolder(getMContext(), getMParentView())
            .setWebUrl(ApiPath.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(getMContentView())
    }

    private fun onServer() {
        JPlayV2WebViewViewHolder(getMContext(), getMParentView())
            .setWebUrl(ApiPath.serviceIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(getMContentView())
    }

    private fun onLineLogIn() {
        LineSdkManager.getInstance()
            .auth(getMContext()) {
                onSuccessData(it)
            }
    }


    /**
     * Both removal paths release the sign-in launcher after the base class detaches the view.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        onUnRegisterForSignInResult()
    }


    override fun removeFromParent() {
        super.removeFromParent()
        onUnRegisterForSignInResult()
    }

    /**
     * Unregisters the launcher when one is held, then drops the reference, so a second call only
     * assigns null.
     */
    private fun onUnRegisterForSignInResult() {
        mIdGameInSignInResult?.unregister()
        mIdGameInSignInResult = null
    }

    private fun onFacebookLogIn() {
        // Registers for the Facebook result on the current context and forwards the returned
        // LoginData to onSuccessData.
        FaceBookSdkManager.getInstance().resultRegister(getMContext()) {
            onSuccessData(it)
        }
    }

    private var mIdGameInSignInResult: ActivityResultLauncher<String>? =
        null

    private fun onSignByGoogle(id: Int) {
        // A null checkbox compares as not false, so the sign-in proceeds when the view is missing.
        // This path uses a long platform Toast instead of ToastView.
        if (mCheckbox?.isChecked == false) {
            Toast.makeText(getMContext(), getMContext().getString(R.string.tip), Toast.LENGTH_LONG)
                .show()
            return
        }
        GoogleSdkManager.getInstance().auth(getMContext()) {
            onSuccessData(it)
        }
    }

    /**
     * Sends the third-party identity to the backend. The channel becomes an empty string when
     * ChannelUtil returns null, and loader shows progress on the holder's context.
     */
    private fun onSuccessData(loginData: LoginData) {
        RestClient.builder(DataConvert(LogInUser::class.java))
            .url("/loginthird")
            .params("inv", ChannelUtil.getChannel(getMContext()) ?: "")
            .params("openid_login_type", loginData.getMOpenID())
            .params("login_type", loginData.getMType())
            .params("nickname", loginData.getMNickName())
            .loader(getMContext())
            .success(object : ISuccess<LogInUser?> {
                override fun onSuccess(response: LogInUser?) {
                    // Stamps the route's login type onto the response before it is saved. A null
                    // response skips the stamp but still reaches onLogInUser.
                    response?.setMLogInType(loginData.getMType())
                    onLogInUser(response)
                }
            })
            .error(object : IError {
                // Server errors show the server's message. Connection failures show a fixed
                // network hint. Both use the SDK context rather than this holder's.
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(SevenGioChiSDK.getContext(), msg)
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(
                        SevenGioChiSDK.getContext(),
                        SevenGioChiSDK.getContext().getString(R.string.str_network_connection_exception)
                    )
                }
            })
            .build().post()
    }

    private fun logInByBoxLogin(id: Int) {

    }

    /**
     * Example: with the box unticked and ignoredCheckbox false, a hint is shown and the callback
     * never runs; with ignoredCheckbox true the check is skipped. A null checkbox also passes.
     */
    private fun onBeforeLogin(ignoredCheckbox: Boolean = false, callback: (() -> Unit)?) {
        if (mCheckbox?.isChecked == false && ignoredCheckbox.not()) {
            ToastView.toastInfo(SevenGioChiSDK.getContext(), SevenGioChiSDK.getContext().resources.getString(R.string.tip))
            return
        }

        // On first launch the action is deferred to the dialog's dismissal. It runs only if the
        // user agreed, which also clears the first-launch flag so later logins skip the dialog.
        // Dismissing without agreeing drops the action and keeps the flag.
        if (SevenGioChiSDK.getConfigurator().isFirstLaunched()) {
            LoginAlertDialog(getMContext()).let {
                XPopup.Builder(getMContext())
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView?) {
                            super.onDismiss(popupView)
                            if (it.isAgree) {
                                SevenGioChiSDK.getConfigurator().firstLaunched(false)
                                callback?.invoke()
                            }
                        }
                    })
                    .hasBlurBg(true)
                    .asCustom(it).show()
            }
        }else{
            callback?.invoke()
        }
    }

    private fun showFastLoginDialog() {
        // Both flags are checked on their own, so if both are set the screen switches to account
        // login and tourist login also starts.
        FastLoginHolderView(getMContext(), getMParentView()).setListener {
            if (isAccountLogin) {//登录
                // showLayer is called directly after setting the tab, so the switcher follows the
                // new index.
                mCommonTabLayout?.currentTab = 0; showLayer()
            }
            if (isQuicklyLogin) {//游客登录
                touristLogin()
            }
        }.addToParent(getMContentView())
    }


    /**
     * Requests a guest account with only the channel code. Unlike onSuccessData, no login type is
     * stamped on the response.
     */
    private fun touristLogin() {
        val channel = ChannelUtil.getChannel(getMContext())
        RestClient.builder(DataConvert(LogInUser::class.java))
            .url("/tourist")
            .params("inv", channel ?: "")
            .loader(getMContext())
            .success(object : ISuccess<LogInUser?> {
                override fun onSuccess(response: LogInUser?) {
                    onLogInUser(response)
                }
            }).error(object : IError {
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(SevenGioChiSDK.getContext(), msg)
                }
            }).failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(
                        SevenGioChiSDK.getContext(), SevenGioChiSDK.getContext()
                            .getString(R.string.str_network_connection_exception)
                    )
                }
            })
            .build().post()
    }

    /**
     * Order of effects: broadcast completion, persist the user, toast, hide the login frame, pass
     * the user as JSON to the SDK user event, then finish the Activity. A null response is still
     * broadcast, saved and reported.
     */
    internal fun onLogInUser(response: LogInUser?) {
        LocalBroadcastManager.getInstance(SevenGioChiSDK.getContext())
            .sendBroadcast(
                Intent(
                    SevenGioChiSDK.getContext(),
                    LogInFinishReceiver::class.java
                ).apply {
                    // LocalBroadcastManager delivers this only in-process, to receivers registered
                    // for this action, with LogInFinish set to true.
                    action = "LogInFinishReceiver"
                    putExtra(
                        "LogInFinish",
                        true
                    )
                })
        UserInfo.saveLogInUser(response)
        ToastView.toastInfo(
            getMContext(),
            getMContext().getString(R.string.str_login_success_hint)
        )
        mLoginFl?.visibility = View.GONE
        SevenGioChiSDK.userEvent()
            .onLogInCallBack(GsonUtils.toJson(response))
        (getMContext() as Activity).finish()
    }

    /**
     * Copies the agreement state held by a UserLoginEventProxy context into the checkbox. Once the
     * listener is attached, a changed value is echoed back to the context.
     */
    override fun onReViews() {
        super.onReViews()
        if (getMContext() is UserLoginEventProxy) {
            mCheckbox?.isChecked = (getMContext() as UserLoginEventProxy).isAgreeUserDeal()
        }
    }
}
