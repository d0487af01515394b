/*
 * Shows a centered popup that fetches a list of contact entries from the server and lists them in
 * a grid, each with an icon, a text and a copy button. onCreate finds the views, connects the
 * adapter to the grid, makes the loading layout's retry repeat the request, and sends the first
 * request. On success the list goes into the adapter, the grid is sized to the entry count and the
 * description text is set. An error or failure puts the loading layout into its error state
 * instead.
 */
package com.example.qiwan.sdk.main.login.viewholder

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.uitl.hideSysUI
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qi.wan.game.qiwan_base.widgets.loading_layout.LoadingLayout
import com.example.qi.wan.game.qiwan_base.widgets.xview.XGridLayout
import com.example.qi.wan.game.qiwan_base.widgets.xview.adapter.CommAdapter
import com.example.qi.wan.game.qiwan_base.widgets.xview.adapter.XQuickViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.lxj.xpopup.core.CenterPopupView

class ContactSeverPop(context: Context) : CenterPopupView(context), View.OnClickListener {


    private var mXGridLayout: XGridLayout? = null
    private var mLoadingLayout: LoadingLayout? = null
    private var mAdapter: CommAdapter<ContactSeverBean>? = null
    private var mInfo: TextView? = null
    override fun onCreate() {
        super.onCreate()
        mXGridLayout = findViewById(R.id.mXGridLayout)
        mLoadingLayout = findViewById(R.id.mLoadingLayout)
        mInfo = findViewById(R.id.mDes)
        // The anonymous adapter passes every row it binds to onConvert, so the row-binding logic
        // stays in the popup.
        mAdapter = object :
            CommAdapter<ContactSeverBean>(context, R.layout.main_login_contact_sever_item_pop) {
            override fun convert(holder: XQuickViewHolder?, item: ContactSeverBean?, position: Int) {
                this@ContactSeverPop.onConvert(holder, item, position)
            }
        }
        mXGridLayout?.setAdapter(mAdapter)
        // Retry runs the same request again, and getInfo calls showLoading first, so the layout
        // leaves its error state.
        mLoadingLayout?.setMRetryListener {
            getInfo()
        }

        getInfo()

        val ids = intArrayOf(R.id.onDismiss)
        for (id in ids) {
            findViewById<View>(id)?.setOnClickListener(this)
        }

    }

    private fun onConvert(holder: XQuickViewHolder?, item: ContactSeverBean?, position: Int) {
        // The chain stops at the first null return, and missing item fields fall back to empty
        // strings, so copying an entry with no description puts empty text on the clipboard.
        holder?.setImgNet(R.id.mIcon, item?.images ?: "")
            ?.setText(R.id.mTitle, onDescription(item?.description ?: ""))
            ?.setOnClickListener(R.id.mCopy) { view ->
                ClipboardUtils.copyText(item?.description ?: "")
                ToastView.toastInfo(context, SevenGioChiSDK.getContext().getString(R.string.sw_copy))
            }
    }

    private fun getInfo() {
        // The spinner covers the grid until one of the three callbacks below switches the layout
        // state.
        mLoadingLayout?.showLoading()
        RestClient.builder(DataConvert<ContactSeverBeanWrapper>(ContactSeverBeanWrapper::class.java))
            .url("/apiNew")
            .success(object : ISuccess<ContactSeverBeanWrapper> {
                override fun onSuccess(response: ContactSeverBeanWrapper) {
                    fillData(response)
                    mLoadingLayout?.showContent()
                }

            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    // An error carries a server message, which is shown in the error view. A
                    // failure gives no message and leaves the error text as it was.
                    mLoadingLayout?.setErrorText(msg)
                    mLoadingLayout?.showError()
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    mLoadingLayout?.showError()
                }
            })
            .build()
            .post()
    }

    private fun fillData(mWrapper: ContactSeverBeanWrapper?) {
        mAdapter?.replaceAll(mWrapper?.list ?: emptyList())
        // A list of 5 gives 5 and an empty list gives 0. Only a null wrapper or null list falls
        // back to 1.
        mXGridLayout?.setMaxItem(mWrapper?.list?.size ?: 1)
        mInfo?.text = mWrapper?.content ?: ""
    }

    /**
     * Returns the description unchanged.
     */
    private fun onDescription(description: String): String {
        return description
    }

    override fun getImplLayoutId(): Int {
        return R.layout.main_login_contact_sever_pop
    }

    override fun getMaxWidth(): Int {
        // The width is 60% of the longer screen side, so it is the same in either orientation:
        // 1080×2340 gives 2340 × 0.6 = 1404.
        return (Math.max(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) * 0.6f).toInt()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.onDismiss) {
            dismiss()
        }
    }

    override fun onDismiss() {
        // context.hideSysUI() is called only after the base dismissal has finished.
        super.onDismiss()
        context.hideSysUI()
    }

}
