/*
 * A bottom popup that loads one question's title and HTML content by questionId and shows them, no
 * taller than 70% of the app screen height. onCreate binds the views and wires the close button,
 * then posts a single request to /serviceQuestionInfo with uid, token and question_id. The
 * StateLayout stays in its loading state until one of three callbacks switches it to content or to
 * an error. parseData reads the "info" object. A parse exception inside the success callback
 * becomes the data-exception error state. questionId must be set before the popup is shown,
 * because the request is built only in onCreate.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccessJsonRaw
import com.example.qi.wan.game.qiwan_base.uitl.hideSysUI
import com.example.qi.wan.game.qiwan_base.widgets.htmltextview.HtmlFormatter
import com.example.qi.wan.game.qiwan_base.widgets.htmltextview.HtmlFormatterBuilder
import com.example.qi.wan.game.qiwan_base.widgets.htmltextview.HtmlHttpImageGetter
import com.example.qi.wan.game.qiwan_base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.lxj.xpopup.core.BottomPopupView
import org.json.JSONObject

/**
 * @Description: 引导问题弹框
 */
class ServiceMoreMsgPop(context: Context) : BottomPopupView(context) {

    /**
     * Sent as question_id; it is read only when the request is built during onCreate.
     */
    var questionId = ""
    private var mTitle: TextView? = null
    private var mContent: TextView? = null
    private var mLoading: StateLayout? = null

    override fun getImplLayoutId(): Int {
        return R.layout.main_service_more_msg_pop
    }

    /**
     * For example, an app screen height of 2000 px gives a cap of 1400 px.
     */
    override fun getMaxHeight(): Int {
        return (ScreenUtils.getAppScreenHeight() * 0.7f).toInt()
    }

    override fun onCreate() {
        super.onCreate()

        mTitle = findViewById(R.id.mTitle)
        mContent = findViewById(R.id.mContent)
        mLoading = findViewById(R.id.mLoading)
        findViewById<View>(R.id.mClear).setOnClickListener {
            dismiss()
        }

        // The views are bound before the request, since every callback writes through these
        // nullable fields.
        getServiceMoreMsgMore()

    }

    private fun getServiceMoreMsgMore() {
        mLoading?.showLoading()

        RestClient.builder(DataConvert(String::class.java))
            .url("/serviceQuestionInfo")
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .params("question_id", questionId)
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    try {
                        // A null response becomes an empty string, which JSONObject rejects, so it
                        // ends in the catch branch below.
                        parseData(response ?: "")
                        // Reached only when parseData finished without throwing.
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.setErrorTextEx(SevenGioChiSDK.getContext().getString(R.string.data_exception))
                        mLoading?.showError()
                    }
                }
            })
            .error(object : IError {
                // The server message is shown as it stands; the code is ignored.
                override fun onError(code: Int, msg: String) {
                    mLoading?.setErrorTextEx(msg)
                    mLoading?.showError()
                }
            })
            .failure(object : IFailure {
                // A transport failure always shows the no-network string, whatever the cause.
                override fun onFailure() {
                    mLoading?.setErrorTextEx(SevenGioChiSDK.getContext().getString(R.string.str_not_network))
                    mLoading?.showError()
                }
            })
            .build()
            .post()
    }

    private fun parseData(response: String) {
        // getJSONObject throws when "info" is absent, while optString below yields an empty string
        // for a missing title or content.
        val jsonObject = JSONObject(response).getJSONObject("info")

        mTitle?.text = jsonObject.optString("title")

        val textNotes = jsonObject.optString("content")

        // The content is treated as HTML, and images are fetched through an image getter bound to
        // mContent.
        mContent?.text = HtmlFormatter.formatHtml(
            HtmlFormatterBuilder().setHtml(textNotes)
                .setImageGetter(HtmlHttpImageGetter(mContent, true))
        )
    }

    override fun onDismiss() {
        super.onDismiss()
        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).hideSysUI()
        }
    }


}
