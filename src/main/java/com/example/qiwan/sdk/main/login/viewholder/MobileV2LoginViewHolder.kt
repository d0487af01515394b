/*
 * Runs a phone-number and SMS-code login screen that sits in a stack of view holders. The user
 * picks a region from a side popup, types a number and requests a code. The JSON reply from /sms
 * sets the length of a TimerDelegate countdown, and the request button stays disabled until
 * onTheEnd. The next button needs the agreement checkbox, a valid number, a true result from
 * onPolicyAgree and a non-empty code before it posts to /mobile. A successful login broadcasts a
 * finish event, saves the user, passes its JSON to the SDK's login callback and closes the hosting
 * Activity.
 */
package com.example.qiwan.sdk.main.login.viewholder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.example.qi.wan.game.qiwan_base.bean.LogInUser
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.config.ApiPath
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccessJsonRaw
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qi.wan.game.qiwan_base.uitl.timer.EndTimerListener
import com.example.qi.wan.game.qiwan_base.uitl.timer.ITimerListener
import com.example.qi.wan.game.qiwan_base.uitl.timer.TimerDelegate
import com.example.qi.wan.game.qiwan_base.widgets.EditTextWithDeleteV2
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.common_util.ChannelUtil
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.h5.view_holder.JPlayV2WebViewViewHolder
import com.example.qiwan.sdk.main.login.UserLoginEventProxy
import com.example.qiwan.sdk.main.login.receiver.LogInFinishReceiver
import com.example.qiwan.sdk.main.util.JPlayUtil
import com.example.qiwan.sdk.main.util.country_code.CountryCodePanelPop
import com.example.qiwan.sdk.main.util.country_code.CountryCodingV2
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

import java.util.Locale

import org.json.JSONObject

/**
 * 输入验证码
 *
 */
class MobileV2LoginViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView),
    View.OnClickListener, ITimerListener, EndTimerListener {

    /**
     * Agreement checkbox. Login stops with a tip toast while it is unchecked, and its state is
     * shared through UserLoginEventProxy when the context implements it.
     */
    private var mCheckbox: CheckBox? = null
    private var mAuthCode: EditTextWithDeleteV2? = null
    /**
     * Code request button. onVerifyPars makes it unclickable, and onTheEnd or clear makes it
     * clickable again.
     */
    private var getAuthCode: Button? = null
    private var mobileTv: EditTextWithDeleteV2? = null
    private var verifyNext: TextView? = null
    /**
     * Every countdown reuses this one timer, and startTimer registers this holder as both of its
     * listeners each time.
     */
    private var mJsTimer = TimerDelegate.newInstance()
    private var mInputMobileFrame: View? = null
    private var tvCountryCode: TextView? = null
    /**
     * Selected region. rightCode picks the validation rule, onCode is shown in the label and sent
     * to /sms, and code is sent to /mobile.
     */
    private var mCurrentCountryCode: CountryCodingV2 = JPlayUtil.createCurrentCountryCode()

    /**
     * Set by the owner. Login goes on only when this returns true, so a null hook or a false
     * result stops it with no message from this class.
     */
    var onPolicyAgree: (() -> Boolean)? = null

    override fun getLayoutId(): Int {
        return R.layout.main_mobile_v2_login_view_holder
    }

    override fun initView() {
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mAuthCode = mContentView?.findViewById(R.id.sw_mobile_reg_et)
        getAuthCode = mContentView?.findViewById(R.id.sw_mobile_reg_code)
        mInputMobileFrame = mContentView?.findViewById(R.id.mInputMobileFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        tvCountryCode?.text = mCurrentCountryCode.onCode
        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        verifyNext = mContentView?.findViewById(R.id.sw_mobile_verify_next)
        // Marks the next button as selected only when both fields are non-empty. Both fields run
        // the same check, so typing order does not matter; a typed number with an empty code gives
        // false.
        mAuthCode?.setOnAfterTextChanged {
            verifyNext?.isSelected = !mobileTv?.textString.isNullOrEmpty() && !mAuthCode?.textString.isNullOrEmpty()
        }
        mobileTv?.setOnAfterTextChanged {
            verifyNext?.isSelected = !mobileTv?.textString.isNullOrEmpty() && !mAuthCode?.textString.isNullOrEmpty()
        }
        // Writes each toggle back to the context when it implements UserLoginEventProxy, so
        // holders that share the context see the same agreement flag.
        mCheckbox?.setOnCheckedChangeListener { compoundButton, b ->
            if (mContext is UserLoginEventProxy) {
                (mContext as UserLoginEventProxy).setAgreeUserDeal(b)
            }
        }
        // Runs after the checkbox listener is attached. If the stored flag checks the box, the
        // listener fires and writes the same value back.
        onReViews()
        // Makes this holder the click handler for six views. The safe call skips any id that the
        // layout lacks.
        intArrayOf(
            R.id.sw_mobile_verify_next,
            R.id.mCountryCode,
            R.id.sw_mobile_reg_code,
            R.id.sw_page_back,
            R.id.btn_tip,
            R.id.contact_sever
        )
            .forEach { mContentView?.findViewById<View>(it)?.setOnClickListener(this) }
    }

    /**
     * Resets the screen for reuse: it stops any countdown, re-enables the request button and
     * empties both fields.
     */
    fun clear() {
        stopTimer()
        getAuthCode?.isClickable = true
        mobileTv?.setText("")
        mAuthCode?.setText("")
    }

    /**
     * Full width, centred over the base class's params.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        var params = super.layoutParams()
        params.gravity = Gravity.CENTER
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        return params
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.mCountryCode -> showCountryCod(v);
            R.id.contact_sever -> {
                // DebouncingUtils.isValid drops repeated taps on the same view inside its debounce
                // window, so the popup is not opened twice.
                if (DebouncingUtils.isValid(v)) {
                    showContactSever()
                }
            }
            R.id.sw_page_back -> removeFromParent()
            // A code is requested only when the number passes checkMobile, which has already shown
            // its own toast on failure.
            R.id.sw_mobile_reg_code -> {
                var getC = checkMobile()
                if (getC) onVerify()
            }
            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
            R.id.sw_mobile_verify_next -> {
                // Checks run in order: checkbox, then number, then the policy hook, then the code
                // inside onLogIn. The first failure ends the click.
                if (mCheckbox?.isChecked == false) {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.tip))
                    return
                }
                var check = checkMobile()
                if (check && checkMobile()) {
                    if (onPolicyAgree?.invoke() == true) {
                        onLogIn()
                    }
                }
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
     * Opens the policy page in an in-app web view titled with the app name.
     */
    private fun onPolicy() {
        var title = AppUtils.getAppName()
        var url = ApiPath.policyIdeal()
        onWeb(title, url)
    }

    /**
     * Returns whether the number is acceptable and shows a toast when it is not. A China region
     * needs an exact mobile match from RegexUtils.isMobileExact; any other region only needs a
     * non-empty value. For example, "12345" fails under China but passes under another region. A
     * null field counts as empty.
     */
    private fun checkMobile(): Boolean {
        val phoneNumber = mobileTv?.textString ?: ""
        return if (mCurrentCountryCode.rightCode == Locale.CHINA.country) {
            val b = RegexUtils.isMobileExact(phoneNumber)
            if (!b) {
                ToastView.toastInfo(mContext, mContext.getString(R.string.str_illegal_phone_number_hint))
            }
            b
        } else {
            if (phoneNumber.isEmpty()) {
                ToastView.toastInfo(mContext, mContext.getString(R.string.str_illegal_phone_number_hint_1))
                false
            } else {
                true
            }
        }
    }

    /**
     * Checks only that the code is non-empty, not its length or its characters.
     */
    private fun checkAuthCode(): Boolean {
        val authCode = mAuthCode?.textString ?: ""
        if (TextUtils.isEmpty(authCode)) {
            ToastView.toastInfo(mContext, SevenGioChiSDK.getContext().getString(R.string.str_enter_verification_code_alert))
            return false
        }
        return true
    }

    private fun onLogIn() {
        if (!checkAuthCode()) return
        onRegister()
    }

    /**
     * Posts the number, the code, the numeric area code and the channel to /mobile with a loading
     * indicator. A null channel is sent as an empty string. A parsed LogInUser goes to
     * onLogInUser, a server error shows the server's message, and a transport failure shows a
     * network hint.
     */
    private fun onRegister() {
        val authCode = mAuthCode?.textString ?: ""
        val mobile = mobileTv?.textString ?: ""
        RestClient.builder(DataConvert<LogInUser>(LogInUser::class.java))
            .url("/mobile")
            .params("user", mobile)
            .params("code", authCode)
            .params("sms_area", mCurrentCountryCode.code.toString())
            .params("inv", ChannelUtil.getChannel(mContext) ?: "")
            .loader(mContext)
            .success(object : ISuccess<LogInUser> {
                override fun onSuccess(response: LogInUser) {
                    onLogInUser(response)
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(mContext, msg)
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(mContext, SevenGioChiSDK.getContext().getString((R.string.str_network_intgerruption_and_check__hint)))
                }
            })
            .build()
            .post()
    }

    /**
     * Steps run in order: broadcast, save the user, notify the SDK with the user as JSON, then
     * finish. The context must be an Activity, or the final cast throws.
     */
    private fun onLogInUser(response: LogInUser) {
        val localBroadcastManager: LocalBroadcastManager =
            LocalBroadcastManager.getInstance(SevenGioChiSDK.getContext())
        val intent2 =
            Intent(SevenGioChiSDK.getContext(), LogInFinishReceiver::class.java)
        // LocalBroadcastManager delivers this only inside the app process, to receivers registered
        // for action "LogInFinishReceiver". The intent carries LogInFinish=true.
        intent2.action = "LogInFinishReceiver"
        intent2.putExtra("LogInFinish", true)
        localBroadcastManager.sendBroadcast(intent2)
        UserInfo.saveLogInUser(response)
        SevenGioChiSDK.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    /**
     * Stacks a web view holder over this one and passes this holder's content view to addToParent.
     */
    private fun onWeb(title: String?, url: String) {
        JPlayV2WebViewViewHolder(mContext, mParentView).setWebUrl(url).setTitleTxt(title).addToParent(mContentView)
    }

    /**
     * Requests a login SMS and hands the raw reply to onVerifyPars. A parse exception shows a
     * network-exception toast. A null reply does nothing, so the button stays clickable.
     */
    private fun onVerify() {
        val phoneNumber = mobileTv?.textString ?: ""
        RestClient.builder(DataConvert<Any>())
            .url("/sms")
            .params("user", phoneNumber)
            .params("type", "login")
            .params("sms_area", mCurrentCountryCode.onCode)
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    response?.let {
                        try {
                            onVerifyPars(it)
                        } catch (e: Exception) {
                            /*此处网络数据异常处理情况*/
                            e.printStackTrace()
                            ToastView.toastInfo(mContext, SevenGioChiSDK.getContext().getString(R.string.str_network_connection_exception))
                        }
                    }
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(mContext, msg)
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.str_network_connection_exception))
                }
            })
            .loader(mContext)
            .build()
            .post()
    }

    /**
     * Disables the request button, then reads "time" from the reply, falling back to the
     * base_waiting_time resource when the key is missing. Multiplying by 1L widens the value to
     * Long; {"time":60} starts a countdown of 60.
     */
    private fun onVerifyPars(response: String) {
        getAuthCode?.isClickable = false
        val time: Long =
            JSONObject(response).optInt(
                "time",
                SevenGioChiSDK.getContext().resources.getInteger(R.integer.base_waiting_time)
            ) * 1L
        startTimer(time)
    }

    /**
     * Listeners and duration are set before startTimer, so each new countdown reports to this
     * holder with its own length.
     */
    private fun startTimer(time: Long) {
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(time)
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    /**
     * Sizes the region popup from the input frame: a 600×48 frame gives w 600 and anchorHeight 96.
     * Before layout both values are 0.
     */
    private fun showCountryCod(v: View) {
        var mCountryCodePop: CountryCodePanelPop =
            CountryCodePanelPop(mContext)
        mCountryCodePop.w = mInputMobileFrame?.width ?: 0
        mCountryCodePop.mCurrentCountryCode = mCurrentCountryCode
        mCountryCodePop.anchorHeight = (mInputMobileFrame?.height ?: 0) * 2
        // Updates the label and the stored region together, so later validation and requests use
        // the new region.
        mCountryCodePop.callback = {
            tvCountryCode?.text = it.onCode
            mCurrentCountryCode = it
        }
        XPopup.Builder(mContext)
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false) //如果不加这个，弹窗会移动到软键盘上面
            .popupPosition(PopupPosition.Right)
            .asCustom(mCountryCodePop)
            .show()
    }


    /**
     * Stops the countdown when the holder leaves, so timer callbacks no longer update a detached
     * button.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    /**
     * Shows the current counter in the request button's retry text.
     */
    override fun onTimer(counter: Long) {
        getAuthCode?.text =
            SevenGioChiSDK.getContext().getString(R.string.str_reget_verification_code_count_down, counter.toString())
    }

    /**
     * Re-enables code requests and shows the retry label once the countdown finishes.
     */
    override fun onTheEnd() {
        getAuthCode?.isClickable = true
        getAuthCode?.setText(R.string.str_reget)
    }

    /**
     * Swaps visibility with no animation: the previous view is hidden and this one is shown.
     */
    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        mPreView?.setVisibility(View.GONE)
        mContentView?.setVisibility(View.VISIBLE)
    }

    /**
     * Reverse of enterInAnim: the view stored as previous becomes visible again and this one is
     * hidden.
     */
    override fun exitAnim() {
        var mPreView = mContentView?.getMPreView()
        mPreView?.setVisibility(View.VISIBLE)
        mContentView?.setVisibility(View.GONE)
    }

    /**
     * Re-reads the shared agreement flag from the context, so a change made on the same context
     * shows in the checkbox.
     */
    override fun onReViews() {
        super.onReViews()
        if (mContext is UserLoginEventProxy) {
            mCheckbox?.isChecked = (mContext as UserLoginEventProxy).isAgreeUserDeal()
        }
    }
}
