/*
 * Lets the user bind a mobile number by picking a country code, requesting an SMS code and then
 * submitting the number with that code. onViewCreated wires the clicks. The code button runs
 * checkMobile and then onVerify, which posts to /sms. A successful reply goes to onVerifyPars,
 * which starts mJsTimer, and the timer drives onTimer and onTheEnd to switch the clickability of
 * the two buttons. The bind button posts to /bind through onBanding and reports true through
 * isBindOver. onDismiss stops the timer and reports false.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccessJsonRaw
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qi.wan.game.qiwan_base.uitl.hideSysUI
import com.example.qi.wan.game.qiwan_base.uitl.timer.EndTimerListener
import com.example.qi.wan.game.qiwan_base.uitl.timer.ITimerListener
import com.example.qi.wan.game.qiwan_base.uitl.timer.TimerDelegate
import com.example.qi.wan.game.qiwan_base.widgets.EditTextWithDeleteV2
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.util.JPlayUtil
import com.example.qiwan.sdk.main.util.country_code.CountryCodePanelPop
import com.example.qiwan.sdk.main.util.country_code.CountryCodingV2
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class AccountBandWithMobileDialog : DialogFragment(), ITimerListener, EndTimerListener {

    companion object {

        /**
         * The arguments Bundle is empty, and nothing in this class reads arguments back.
         */
        fun newInstance(): AccountBandWithMobileDialog {
            val args = Bundle()
            val fragment = AccountBandWithMobileDialog()
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * Receives true from onBanding after a successful bind, and false from onDismiss.
     */
    var isBindOver: ((Boolean) -> Unit)? = null

    private var mAuthCode: TextView? = null
    private var mAuthCodeInput: EditTextWithDeleteV2? = null
    private var mobileBanding: TextView? = null
    private var mobileTvInput: EditTextWithDeleteV2? = null
    private var mCountryCode: TextView? = null
    private var mobileTvInputFrame: View? = null

    /**
     * Replaced by the country popup's callback. Its code is sent as sms_area, and its rightCode
     * chooses which validation checkMobile applies.
     */
    private var mCurrentCountryCode = JPlayUtil.createCurrentCountryCode()

    /**
     * Holds the type field of the last /sms reply. It stays empty until a reply has been parsed.
     */
    private var mType = ""

    /**
     * Created once per fragment instance. Its listeners are set again on every startTimer call.
     */
    private val mJsTimer: TimerDelegate = TimerDelegate.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Account_Band_With_Mobile_Dialog)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // Runs in onStart because the dialog's window is available by then.
        DialogHelper.setDialogTheme(dialog?.window)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.main_account_band_with_mobile_pop, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mobileBanding = view.findViewById(R.id.sw_mobile_banding)
        mobileTvInputFrame = view.findViewById(R.id.mInputMobileFrame)
        mCountryCode = view.findViewById(R.id.tvCountryCode)
        mAuthCode = view.findViewById(R.id.sw_mobile_reg_code)
        mAuthCodeInput = view.findViewById(R.id.sw_mobile_reg_et)
        mobileTvInput = view.findViewById(R.id.mobileTv)

        // Clicks on the root view that no child consumes close the dialog.
        view.setOnClickListener { dismiss() }

        mCountryCode?.text = (mCurrentCountryCode.onCode)
        // DebouncingUtils.isValid drops repeated taps on the same view that arrive too quickly.
        mCountryCode?.setOnClickListener { v ->
            if (DebouncingUtils.isValid(v)) {
                showCountryCod()
            }
        }

        mAuthCode?.setOnClickListener { v ->
            if (!DebouncingUtils.isValid(v)) {
                return@setOnClickListener
            }
            // An SMS code is requested only when the number passes checkMobile, which shows its
            // own toast on failure.
            if (checkMobile()) {
                onVerify()
            }
        }

        mobileBanding?.setOnClickListener { v ->
            if (!DebouncingUtils.isValid(v)) {
                return@setOnClickListener
            }
            onBanding()
        }

        // This listener and the next compute the same rule, so editing either field updates the
        // button. For example, a typed number with an empty code field leaves the button disabled.
        mobileTvInput?.editor?.setOnAfterTextChanged {
            val text1 = mobileTvInput?.textString ?: ""
            val text2 = mAuthCodeInput?.textString ?: ""
            mobileBanding?.isEnabled = text1.isNotEmpty() && text2.isNotEmpty()
        }

        mAuthCodeInput?.editor?.setOnAfterTextChanged {
            val text1 = mobileTvInput?.textString ?: ""
            val text2 = mAuthCodeInput?.textString ?: ""
            mobileBanding?.isEnabled = text1.isNotEmpty() && text2.isNotEmpty()
        }
    }

    /**
     * Only the number and the code are posted. The country code was sent earlier with the /sms
     * request.
     */
    private fun onBanding() {
        val mobile = mobileTvInput?.textString ?: ""
        val code = mAuthCodeInput?.textString ?: ""
        RestClient.builder(DataConvert<String>())
            .url("/bind")
            .params("user", mobile)
            .params("code", code)
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    ToastView.toastInfo(
                        SevenGioChiSDK.getContext(),
                        SevenGioChiSDK.getContext().getString(R.string.str_binding_success_hint)
                    )
                    // The callback runs before dismiss(), so the listener sees true before the
                    // dialog closes.
                    isBindOver?.invoke(true)
                    dismiss()
                }

            })
            .error(object : IError {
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
            .loader(requireActivity())
            .build()
            .post()
    }

    /**
     * Requests an SMS code of type bind for the current number and area code. A loader is shown on
     * the activity while the request runs.
     */
    private fun onVerify() {
        val mobile = mobileTvInput?.textString ?: ""
        RestClient.builder(DataConvert<String>())
            .url("/sms")
            .params("user", mobile)
            .params("type", "bind")
            .params("sms_area", mCurrentCountryCode.code)
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    try {
                        // A null body does nothing: no timer starts and the code button stays
                        // clickable.
                        if (null != response) {
                            onVerifyPars(response)
                        }
                    } catch (e: Exception) {
                        // A reply that fails to parse as JSON is reported with the same toast as a
                        // network failure.
                        e.printStackTrace()
                        ToastView.toastInfo(
                            SevenGioChiSDK.getContext(),
                            SevenGioChiSDK.getContext()
                                .getString(R.string.str_network_connection_exception)
                        )
                    }
                }

            })
            .error(object : IError {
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
            .loader(requireActivity())
            .build()
            .post()
    }

    @Throws(JSONException::class)
    private fun onVerifyPars(response: String) {
        // While the countdown runs, the code button cannot be clicked again and the bind button
        // can be. Both use isClickable, which is separate from the isEnabled state set by the text
        // listeners.
        mAuthCode?.isClickable = false
        mobileBanding?.isClickable = true
        val data_object = JSONObject(response)
        // optInt gives 0 when "time" is missing or not a number, which gives a zero duration.
        // Multiplying by 1L widens the value to Long.
        val time = data_object.optInt("time") * 1L
        mType = data_object.optString("type")
        startTimer(time)
    }

    private fun startTimer(time: Long) {
        // Both listeners are attached before startTimer, so the first tick and the end event reach
        // this dialog.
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
     * Shows the remaining counter inside the countdown string, for example "60", then "59", and so
     * on.
     */
    override fun onTimer(counter: Long) {
        mAuthCode?.text = (SevenGioChiSDK.getContext()
            .getString(R.string.str_reget_verification_code_count_down, counter.toString()))
    }

    /**
     * Restores the state from before the request: the code button can be tapped to get a new code,
     * and the bind button stops taking clicks until a new code is requested.
     */
    override fun onTheEnd() {
        mAuthCode?.isClickable = true
        mobileBanding?.isClickable = false
        mAuthCode?.setText(R.string.str_reget)
    }

    private fun checkMobile(): Boolean {
        val mobile = mobileTvInput?.textString ?: ""
        val isCorrectPhone: Boolean
        // Locale.CHINA.country is "CN". Only that region gets the exact mobile-number regex, and
        // every other region only needs a non-empty number.
        if (mCurrentCountryCode.rightCode == Locale.CHINA.country) {
            isCorrectPhone = RegexUtils.isMobileExact(mobile)
            if (!isCorrectPhone) {
                ToastView.toastInfo(
                    SevenGioChiSDK.getContext(),
                    SevenGioChiSDK.getContext()
                        .getString(R.string.str_illegal_phone_number_hint)
                )
                return false
            }
        } else {
            // Any non-empty text passes here, with no check on length or characters.
            isCorrectPhone = !mobile.isEmpty()
            if (!isCorrectPhone) {
                ToastView.toastInfo(
                    SevenGioChiSDK.getContext(),
                    SevenGioChiSDK.getContext()
                        .getString(R.string.str_illegal_phone_number_hint_1)
                )
                return false
            }
        }
        return true
    }

    private fun showCountryCod() {
        val popup = CountryCodePanelPop(requireContext())
        // The popup matches the width of the input frame. The width is 0 if the frame is missing
        // or has not been laid out yet.
        popup.w = mobileTvInputFrame?.width ?: 0
        popup.mCurrentCountryCode = mCurrentCountryCode
        // Updates the label and the stored code together, so later checkMobile and onVerify calls
        // use the new region.
        popup.callback = { countryCode: CountryCodingV2 ->
            mCountryCode?.text = (countryCode.onCode)
            mCurrentCountryCode = countryCode
        }
        // The popup opens to the right without a shadow or blurred background, and it is destroyed
        // once it is dismissed.
        val builder = XPopup.Builder(requireContext())
            .hasShadowBg(false) // 去掉半透明背景
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right) //手动指定弹窗的位置
        builder.asCustom(popup).show()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        try {
            // requireActivity throws if the fragment is no longer attached, so the exception is
            // caught and dismissal carries on.
            requireActivity().hideSysUI()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Stopping the timer keeps its ticks from updating views after the dialog is gone.
        stopTimer()
        isBindOver?.invoke(false)
    }
}
