/*
 * Loads one question by its id, shows its title and HTML content, and lets the user rate it
 * helpful or not helpful. The calls run in order. newInstance puts the id in the arguments,
 * onCreate reads it back, onViewCreated binds the views and shows loading, and onLazyInitView
 * wires the clicks and starts getInfo. getInfo posts the id, and parseData fills the views and
 * locks the rating buttons according to the returned "types". submit posts a rating and then calls
 * getInfo again, so the locked state always comes from the server's reply.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.example.qi.wan.game.qiwan_base.JPlayBaseFragment
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccessJsonRaw
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qi.wan.game.qiwan_base.widgets.htmltextview.HtmlFormatter
import com.example.qi.wan.game.qiwan_base.widgets.htmltextview.HtmlFormatterBuilder
import com.example.qi.wan.game.qiwan_base.widgets.htmltextview.HtmlHttpImageGetter
import com.example.qi.wan.game.qiwan_base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import org.json.JSONException
import org.json.JSONObject

class IssueDetailFragment : JPlayBaseFragment(), View.OnClickListener {

    /**
     * Stays "" until onCreate runs; if the key is missing, "" is what gets sent as question_id.
     */
    private var questionId = ""
    private var mZone: View? = null
    private var mNoHelpful: FrameLayout? = null
    private var mHelpful: FrameLayout? = null
    private var mLoading: StateLayout? = null
    private var mDes: TextView? = null
    private var mTitle: TextView? = null
    companion object {
        fun newInstance(questionId: String): IssueDetailFragment {
            val bundle = Bundle()
            bundle.putString("questionId", questionId)
            val youLikeFragment = IssueDetailFragment()
            youLikeFragment.arguments = bundle
            return youLikeFragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default covers a missing key, and the elvis covers null arguments, so questionId is
        // never null.
        questionId = arguments?.getString("questionId", "") ?: ""
    }

    override fun getLayoutId(): Int {
        return R.layout.main_issue_detail_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mZone = view.findViewById<View>(R.id.main_zone)
        mNoHelpful = view.findViewById<FrameLayout>(R.id.main_no_helpful)
        mHelpful = view.findViewById<FrameLayout>(R.id.main_helpful)
        mLoading = view.findViewById<StateLayout>(R.id.mLoading)
        mDes = view.findViewById<TextView>(R.id.mDesTv)
        mTitle = view.findViewById<TextView>(R.id.mTitleTv)
        // Loading is shown at once so the empty content is not visible before onLazyInitView
        // starts the fetch.
        mLoading?.setNoBackground(true)
        mLoading?.showLoading()
    }


    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The two rating ids are read from the views bound in onViewCreated, so that method must
        // run first; a null view falls back to id 0.
        for (id: Int in intArrayOf(R.id.mNavBack, mHelpful?.id ?: 0, mNoHelpful?.id ?: 0)) view?.findViewById<View>(id)
            ?.setOnClickListener(this)
        // Retry from the error state repeats the same request with the same questionId.
        mLoading?.setMRetryAction {
            getInfo()
        }
        getInfo()
    }

    private fun getInfo() {
        mLoading?.showLoading()
        RestClient.builder(DataConvert(String::class.java, false))
            .url("/serviceQuestionInfo")
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .params("question_id", questionId)
            .successJsonRaw(object :ISuccessJsonRaw{
                override fun onSuccess(response: String?) {
                    try {
                        // A null body becomes "", which makes JSONObject throw, so it lands in the
                        // catch and shows the error state.
                        parseData(response ?: "")
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.setErrorTextEx("数据异常")
                        mLoading?.showError()
                    }
                }

            })
            .error(object :IError{
                override fun onError(code: Int, msg: String) {
                    // The server's message is shown inside the state layout in place of the
                    // content.
                    mLoading?.setErrorTextEx(msg)
                    mLoading?.showError()
                }

            })
            .failure(object :IFailure{
                override fun onFailure() {
                    // A transport failure shows the string resource for no network.
                    mLoading?.setErrorTextEx(SevenGioChiSDK.getContext().getString(R.string.str_not_network))
                    mLoading?.showError()
                }

            })
            .build()
            .post()
    }


    @Throws(JSONException::class)
    private fun parseData(data: String) {
        // A missing "info" object throws JSONException, which is caught by onSuccess, so the
        // content is never shown.
        val dataObject = JSONObject(data).getJSONObject("info")
        mTitle?.text = dataObject.optString("title")
        mDes?.let {
            // The image getter is bound to this same TextView, so images in the HTML load into it.
            it.text = HtmlFormatter.formatHtml(HtmlFormatterBuilder().setHtml(dataObject.optString("content")).setImageGetter(
                HtmlHttpImageGetter(it, true)
            ))
        }
        // "1": already rated helpful, "2": already rated not helpful
        val optString = dataObject.optString("types")
        // For example, types "1" hides the not-helpful button, disables both buttons, marks
        // helpful as selected and hides mZone. Any other value except "2", including a missing
        // field read as "", leaves both buttons active.
        if (optString == "1") {
            mNoHelpful?.visibility = View.GONE
            mNoHelpful?.isClickable = false
            mHelpful?.isClickable = false
            mHelpful?.isSelected = true
            mZone?.visibility = View.GONE
        } else if (optString == "2") {
            mHelpful?.visibility = View.GONE
            mNoHelpful?.isClickable = false
            mHelpful?.isClickable = false
            mNoHelpful?.isSelected = true
            mZone?.visibility = View.GONE
        }
    }

    /**
     * Helpful sends "1" and not helpful sends "2", which are the same codes parseData reads back.
     */
    override fun onClick(view: View?) {
        val viewId = view?.id
        if (viewId == R.id.mNavBack) pop() else if (viewId == R.id.main_helpful) submit("1") else if (viewId == R.id.main_no_helpful) submit(
            "2"
        )
    }


    private fun submit(types: String) {
        RestClient.builder(DataConvert(String::class.java, false))
            .url("/serviceQuestionInfoOperate")
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .params("question_id", questionId)
            .params("types", types)
            .successJsonRaw(object : ISuccessJsonRaw{
                override fun onSuccess(response: String?) {
                    // The response body is ignored; reloading lets parseData apply the new rating
                    // state.
                    getInfo()
                }

            })
            .error(object :IError{
                override fun onError(code: Int, msg: String) {
                    // Submit errors only show a toast, and the page keeps its current state.
                    ToastView.toastInfo(_mActivity, msg)
                }
            })
            .failure(object :IFailure{
                override fun onFailure() {
                    ToastView.toastInfo(_mActivity, SevenGioChiSDK.getContext().getString(R.string.str_not_network))
                }
            })
            .loader(_mActivity)
            .build()
            .post()
    }
}
