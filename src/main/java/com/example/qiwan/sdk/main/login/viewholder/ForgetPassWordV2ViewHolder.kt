/*
 * A password-reset screen shown as a view holder inside a parent ViewGroup, with taps routed
 * through onClick by view id. Requesting a code checks the phone number against the selected
 * country, posts to /sms, and on success starts a countdown through TimerDelegate; each tick
 * relabels the code button and the end makes it tappable again. Submitting checks the agreement
 * box, the password and code fields, and then the phone number before posting to /resets and
 * closing the screen on success. Both removal paths stop the countdown so it cannot keep updating
 * a removed view.
 */
package com.example.qiwan.sdk.main.login.viewholder

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.example.qi.wan.game.qiwan_base.config.ApiPath
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccessJsonRaw
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qi.wan.game.qiwan_base.uitl.timer.EndTimerListener
import com.example.qi.wan.game.qiwan_base.uitl.timer.ITimerListener
import com.example.qi.wan.game.qiwan_base.uitl.timer.TimerDelegate
import com.example.qi.wan.game.qiwan_base.widgets.EditTextWithDeleteV2
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.h5.view_holder.JPlayV2WebViewViewHolder
import com.example.qiwan.sdk.main.login.SigneInAnim
import com.example.qiwan.sdk.main.login.UserLoginEventProxy
import com.example.qiwan.sdk.main.util.JPlayUtil
import com.example.qiwan.sdk.main.util.country_code.CountryCodePanelPop
import com.example.qiwan.sdk.main.util.country_code.CountryCodingV2
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * @description 重置密码
 */
class ForgetPassWordV2ViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView), View.OnClickListener, ITimerListener, EndTimerListener {
    /**
     * Every lookup is null-safe, so a missing id leaves its field null and later uses of that
     * field are skipped rather than crashing.
     */
    override fun initView() {
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mInputMobileFrame = mContentView?.findViewById(R.id.mInputMobileFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        getAuthCode = mContentView?.findViewById(R.id.sw_auth_code_btn)
        mLogin = mContentView?.findViewById(R.id.sw_login)
        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        passWordTv = mContentView?.findViewById(R.id.sw_pass)
        authCodeTv = mContentView?.findViewById(R.id.sw_auth_code)

        // Shows the default country's dialing code from JPlayUtil until the user picks another
        // one.
        tvCountryCode?.text = mCurrentCountryCode.onCode

        // Must run after mCheckbox is bound above, otherwise the restored agreement state has no
        // checkbox to land on.
        onReViews()

        // Writes each change back to the host when it is a UserLoginEventProxy, so onReViews can
        // restore the same state later.
        mCheckbox?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (mContext is UserLoginEventProxy) {
                (mContext as UserLoginEventProxy).setAgreeUserDeal(isChecked)
            }
        })

        // One listener serves all five controls, and onClick tells them apart by id.
        for (id in intArrayOf(R.id.btn_tip, R.id.sw_page_back, R.id.sw_auth_code_btn, R.id.mCountryCode, R.id.sw_login)) {
            mContentView?.findViewById<View?>(id)?.setOnClickListener(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_forget_pass_word_v2_view_holder
    }

    /**
     * Overrides the base parameters so the screen fills its parent.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.gravity = Gravity.CENTER
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    override fun onClick(v: View?) {
        // Only the policy link and the country picker are guarded by DebouncingUtils against
        // repeated taps; back, submit and code-request act on every tap.
        when (v?.id) {
            R.id.sw_page_back -> {
                removeFromParent()
            }
            R.id.btn_tip -> {
                v?.let {
                    if (DebouncingUtils.isValid(it)) {
                        onPolicy()
                    }
                }
            }
            R.id.sw_login -> {
                // The agreement and empty-field checks run before the phone check, so only the
                // first failing check's message is shown.
                if (checkOther()) {
                    if(checkMobile()){
                        onReset()
                    }
                }
            }
            R.id.sw_auth_code_btn -> {
                // The phone number is validated with the selected country's rule before any SMS
                // request is sent.
                if(checkMobile()) {
                    getAuthCoding()
                }
            }
            R.id.mCountryCode -> {
                v?.let {
                    if (DebouncingUtils.isValid(it)) {
                        showCountryCod(it)
                    }
                }
            }
        }
    }

    private var mobileTv: EditTextWithDeleteV2? = null
    private var passWordTv: EditTextWithDeleteV2? = null
    private var authCodeTv: EditTextWithDeleteV2? = null
    /**
     * A view that is not bound contributes an empty string, so the request is still sent with that
     * field blank.
     */
    private fun onReset() {
        val user = mobileTv?.textString ?: ""
        val code = authCodeTv?.textString ?: ""
        val pass = passWordTv?.textString ?: ""
        RestClient.builder(DataConvert<Any>()).url("/resets")
            .params("user", user)
            .params("code", code)
            .params("pass", pass)
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    // A null body is ignored: no message is shown and the screen stays open.
                    if (response != null) {
                        try {
                            ToastView.toastInfo(mContext, SevenGioChiSDK.getContext().getString(R.string.str_reset_password_success_hint))
                            removeFromParent()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastView.toastInfo(mContext, SevenGioChiSDK.getContext().getString(R.string.str_network_connection_exception))
                        }
                    }
                }
            }).error(object : IError {
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(mContext, msg)
                }
            }).failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.str_network_connection_exception))
                }
            }).loader(mContext)
            .build()
            .post()
    }

    /**
     * Returns false at the first failure with a single message. If mCheckbox is null,
     * isChecked?.not() is null, which is not equal to true, so the agreement check passes.
     */
    private fun checkOther(): Boolean {
        val pass = passWordTv?.textString ?: ""
        val auth = authCodeTv?.textString ?: ""
        if(mCheckbox?.isChecked?.not() == true){
            Toast.makeText(mContext, mContext.getString(R.string.tip), Toast.LENGTH_LONG).show()
            return false
        }
        if (pass.isEmpty() || auth.isEmpty()) {
            ToastView.toastInfo(mContext, SevenGioChiSDK.getContext().getString(R.string.str_account_or_password_verification_code_not_null_hint))
            return false
        }
        return true
    }

    /**
     * Locale.CHINA.country is "CN". For that selection the number must match
     * RegexUtils.isMobileExact, so "13800138000" passes and "12345" fails. For any other country,
     * any non-empty text passes.
     */
    private fun checkMobile(): Boolean {
        val pass = mobileTv?.textString ?: ""
        if(mCurrentCountryCode.rightCode == Locale.CHINA.country) {
            if (RegexUtils.isMobileExact(pass).not()) {
                ToastView.toastInfo(mContext, mContext.getString(R.string.str_illegal_phone_number_hint))
                return false
            }
        }else{
            if(pass.isEmpty()){
                ToastView.toastInfo(mContext, mContext.getString(R.string.str_illegal_phone_number_hint_1))
                return false
            }
        }
        return true
    }

    private var getAuthCode: Button? = null
    private var mLogin: Button? = null
    /**
     * Sends the number together with the selected country's dialing code as sms_area and the
     * request type "reset".
     */
    private fun getAuthCoding() {
        val mobileName = mobileTv?.textString?:""
        RestClient.builder(DataConvert<Any>())
            .url("/sms").params("user", mobileName)
            .params("type", "reset")
            .params("sms_area", mCurrentCountryCode.onCode)
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    if (response != null) {
                        try {
                            // A parse failure is caught here and shown as a network error, so the
                            // buttons keep their state and no countdown starts.
                            onVerifyCodingPars(response)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastView.toastInfo(mContext, SevenGioChiSDK.getContext().getString(R.string.str_network_connection_exception))
                        }
                    }
                }
            }).error(object : IError {
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(mContext, msg)
                }
            }).failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.str_network_connection_exception))
                }
            }).loader(mContext)
            .build()
            .post()
    }

    @Throws(JSONException::class)
    private fun onVerifyCodingPars(response: String?) {
        // The code button is locked and submit is unlocked only after the server has answered;
        // onTheEnd reverses both.
        getAuthCode?.isClickable = false
        mLogin?.isClickable = true
        val jsonObject = JSONObject(response)
        // optInt falls back to the base_waiting_time resource when "time" is absent or not
        // numeric. For example, {"time":60} starts a 60-unit countdown.
        val timer = jsonObject.optInt("time", SevenGioChiSDK.getContext().getResources().getInteger(R.integer.base_waiting_time)).toLong()
        startTimer(timer * 1)
    }

    /**
     * One delegate serves the whole screen; startTimer re-registers both listeners and resets the
     * duration on every call.
     */
    private val mJsTimer = TimerDelegate.newInstance()
    private fun startTimer(time: Long) {
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.duration = time
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    /**
     * Called from both removal overrides so the countdown stops once the screen leaves its parent.
     */
    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    /**
     * Replaced by the picker callback; checkMobile and getAuthCoding read whatever selection is
     * current at the time they run.
     */
    private var mCurrentCountryCode = JPlayUtil.createCurrentCountryCode()
    private var tvCountryCode: TextView? = null
    private var mInputMobileFrame: View? = null
    private fun showCountryCod(v: View) {
        val pop = CountryCodePanelPop(mContext)
        // Matches the panel width to the input frame, or 0 if the frame is not bound.
        pop.w = mInputMobileFrame?.width ?: 0
        pop.mCurrentCountryCode = mCurrentCountryCode
        // Updates the label and the stored selection together so the display and the validation
        // rules stay in step.
        pop.callback = { countryCode: CountryCodingV2 ->
            tvCountryCode?.text = countryCode.onCode
            mCurrentCountryCode = countryCode
        }
        // Built fresh on each tap and destroyed on dismiss, so a panel is never reused.
        XPopup.Builder(mContext)
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right).asCustom(pop)
            .show()
    }

    private var mCheckbox: CheckBox? = null
    /**
     * Stacks the policy page over this content in a web view holder, titled with the app's name.
     */
    private fun onPolicy() {
        val webViewViewHolder = JPlayV2WebViewViewHolder(mContext, mParentView)
        val url: String = ApiPath.policyIdeal()
        val titleStr: String = AppUtils.getAppName()
        webViewViewHolder.setWebUrl(url).setTitleTxt(titleStr).addToParent(mContentView)
    }

    /**
     * 计时时钟
     * [counter] 当前剩余时长
     */
    override fun onTimer(counter: Long) {
        // Formats the remaining count into the countdown string on every tick.
        getAuthCode?.text = SevenGioChiSDK.getContext().getString(R.string.str_reget_verification_code_count_down, counter.toString())
    }

    /**
     * 计时时钟恢复
     */
    override fun onTheEnd() {
        // Restores the state from before the request: the code button is tappable and submit is
        // locked until a new code is sent.
        getAuthCode?.isClickable = true
        mLogin?.isClickable = false
        getAuthCode?.setText(R.string.str_reget)
    }

    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    /**
     * mPreView is ignored; only this screen's own content is animated in.
     */
    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        SigneInAnim.enterInAnim(mContentView)
    }

    override fun onRemove() {
        // The base onRemove runs only after the exit animation completes. The labelled super is
        // needed because the call sits inside a lambda.
        SigneInAnim.exitAnim(mContentView) { super@ForgetPassWordV2ViewHolder.onRemove() }
    }

    override fun onReViews() {
        // Re-reads the shared agreement flag so the checkbox reflects any change made while this
        // screen was not in front.
        super.onReViews()
        if (mContext is UserLoginEventProxy) {
            mCheckbox?.isChecked = (mContext as UserLoginEventProxy).isAgreeUserDeal()
        }
    }

    override fun exitAnim() {
    }
}
