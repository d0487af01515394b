/*
 * Centered popup that shows the protocol text from the stored game API URL, followed by an
 * agreement sentence with a clickable privacy-policy link. Tapping agree sets isAgree and
 * dismisses the popup. Tapping disagree keeps it open and swaps the first layout for the second.
 * isAgree is the outcome that stays readable after dismissal.
 */
package com.example.qiwan.sdk.main.login

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.qiwan_base.config.ApiPath
import com.example.qi.wan.game.qiwan_base.uitl.JssSpannableString
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.h5.SevenGioChiWebViewActivity
import com.lxj.xpopup.core.CenterPopupView

class LoginAlertDialog(context: Context) : CenterPopupView(context), View.OnClickListener {

    /**
     * Stays false unless agree is tapped; disagree sets it back to false.
     */
    var isAgree: Boolean = false

    private var mFirstLayout: View? = null
    private var mSecondLayout: View? = null

    override fun onCreate() {
        super.onCreate()
        mFirstLayout = findViewById(R.id.mFirstLayout); mSecondLayout = findViewById(R.id.mSecondLayout)
        val view: View = findViewById(R.id.tv_message_content)

        // Both buttons share this listener, and onClick tells them apart by view id.
        var ids = intArrayOf(
            R.id.btn_agree,
            R.id.btn_nu_agree
        )
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
        val textView = view as TextView
        // The link movement method lets the clickable span set below receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance())

        val gameApiUrl = SevenGioChiSDK.getConfigurator().getGameApiUrl()
        // A missing API URL or protocol gives "", so only the agreement sentence is shown.
        val protocol = gameApiUrl?.protocol ?: ""
        val content = if (protocol.isNotEmpty()) {
            // Turns the two-character sequence backslash-n into a real line break, so a server
            // value "A\nB" shows as two lines.
            val laFileName = protocol.replace("\\n", "\n")
            laFileName ?: ""
        } else {
            protocol
        }

        val context = SevenGioChiSDK.getContext()

        val userIdeal = context.getString(R.string.login_tip_2)
        val I_think_I_have_read_the =
            context.getString(R.string.str_login_alert_dialog_content, userIdeal)

        // Builds the text from protocol content plus the agreement sentence. The sentence is
        // bolded, and the login_tip_2 text inside it is colored.
        val tips = JssSpannableString(
            getContext(),
            content + I_think_I_have_read_the
        ).first(I_think_I_have_read_the).bold().first(userIdeal)
            .textColor(R.color.j_user_ideal)
        // Tapping the colored span opens the privacy-policy page in the SDK web view, titled by
        // str_privacy_policy.
        textView.setText(tips.onClick(
            view,
            R.color.j_user_ideal
        ) {
            var context = SevenGioChiSDK.getContext()
            SevenGioChiWebViewActivity.entry(
                context,
                context.getString(R.string.str_privacy_policy),
                null,
                ApiPath.policyIdeal()
            )

        })
    }

    override fun getImplLayoutId(): Int {
        return R.layout.main_login_alert_dialog
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_agree -> {
                isAgree = true
                dismiss()
            }
            R.id.btn_nu_agree -> {
                isAgree = false
                // Disagree does not dismiss; it shows the second layout in place of the first.
                mSecondLayout?.setVisibility(View.VISIBLE)
                mFirstLayout?.setVisibility(View.GONE)
            }
        }
    }

    override fun getMaxWidth(): Int {
        // Caps the width at 60% of the screen, e.g. 1080 px gives 648.
        return (ScreenUtils.getScreenWidth() * 0.6F).toInt()
    }

}
