/*
 * Collects a description and pictures and posts them as a new work order. The view holder in the
 * image panel keeps the picked pictures and uploads them. submit runs only when the upload returns
 * one path per picture, and it then posts the text and the comma-joined paths. The mSending
 * overlay stays visible from the start of the upload until the upload comes up short or the post
 * succeeds, errors or fails. On success the page notifies its owner, shows a toast and pops back.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.DebouncingUtils
import com.example.qi.wan.game.qiwan_base.JPlayBaseFragment
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccessJsonRaw
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.view_holder.MyIssueSendViewHolder

/** Starts a work order: a description and up to three pictures; onNotify runs once it is created. */
class MyIssueSendFragment : JPlayBaseFragment(), View.OnClickListener {
    companion object {
        fun newInstance(mTitle: String): MyIssueSendFragment {
            val fragment = MyIssueSendFragment()
            fragment.arguments = bundleOf("mTitle" to mTitle)
            return fragment
        }
    }

    /**
     * The caller sets this with setOnNotify. It is invoked only after a successful post, and
     * before the page pops.
     */
    private var mOnNotify: (() -> Unit)? = null
    private var mDesEd: EditText? = null
    private var mSending: View? = null
    private var mImgHolder: MyIssueSendViewHolder? = null

    fun setOnNotify(onNotify: () -> Unit) {
        mOnNotify = onNotify
    }

    override fun getLayoutId(): Int = R.layout.main_my_issue_send_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<TextView>(R.id.mNavBack).text = arguments?.getString("mTitle").orEmpty()
        mDesEd = view.findViewById(R.id.mDesEd)
        mSending = view.findViewById(R.id.mSending)
        val panel = view.findViewById<ViewHolderPanelView>(R.id.mImgContainer)
        // The holder keeps the selected pictures. onSubmit reads its imgSize and asks it to upload
        // them.
        mImgHolder = MyIssueSendViewHolder(_mActivity, panel).also {
            it.attachFragment = this
            panel.addViewHolder(null, it)
        }
        intArrayOf(R.id.mNavBack, R.id.mSubmit).forEach { view.findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
            // DebouncingUtils.isValid ignores repeated taps on the same view within a short
            // interval, so one tap starts only one upload and post.
            R.id.mSubmit -> if (DebouncingUtils.isValid(v)) onSubmit()
        }
    }

    private fun onSubmit() {
        val des = mDesEd?.text?.toString()?.trim().orEmpty()
        // If the view holder was never built, nothing happens and no upload starts.
        val holder = mImgHolder ?: return
        if (des.isEmpty()) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.service_issue_des_hint))
            return
        }
        // Hides the keyboard and shows the sending overlay before the upload starts, since the
        // upload can take a while.
        hideSoftInput()
        mSending?.visibility = View.VISIBLE
        holder.uploadImg { pics ->
            // Fewer paths than pictures: the upload failed and has said why.
            if (pics.size < holder.imgSize) mSending?.visibility = View.GONE else submit(des, pics)
        }
    }

    private fun submit(des: String, pics: List<String>) {
        // The pic param is the uploaded paths joined by commas. For example, [a.png, b.png]
        // becomes "a.png,b.png".
        RestClient.builder(DataConvert(String::class.java))
            .url("/serviceWorkOrderAdd")
            .params("description", des)
            .params("pic", pics.joinToString(","))
            .successJsonRaw(ISuccessJsonRaw {
                mSending?.visibility = View.GONE
                // The owner is notified before pop runs, while this fragment is still attached.
                mOnNotify?.invoke()
                ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.service_issue_send_success))
                pop()
            })
            .error(IError { _, msg ->
                mSending?.visibility = View.GONE
                // An error response shows the server's own message. A transport failure shows the
                // no-network string instead.
                ToastView.toastInfo(_mActivity, msg)
            })
            .failure(IFailure {
                mSending?.visibility = View.GONE
                ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.str_not_network))
            })
            .build()
            .post()
    }
}
