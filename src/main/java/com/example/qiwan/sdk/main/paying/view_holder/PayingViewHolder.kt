/*
 * Shows a payment panel inside a host Activity: it prints the order info and amount, loads the
 * available pay channels through the PayHelper singleton, lists them with a single selection and
 * starts payment for the chosen channel. initView registers this holder as PayHelper's result
 * listener and then fetches channels. If PayHelper reports immediate payment, the panel is hidden
 * and payment starts at once. The selection lives in mCurrentPos and is mirrored into the check
 * entry of each row map. PayHelper calls back through onShowDialog and onResult, and a result
 * notifies the SDK's pay listener and finishes the Activity.
 */
package com.example.qiwan.sdk.main.paying.view_holder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher

import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.qiwan_base.bean.play_param.PlayingParam
import com.example.qi.wan.game.qiwan_base.config.ApiPath
import com.example.qi.wan.game.qiwan_base.paying.OnPlayResultListener
import com.example.qi.wan.game.qiwan_base.paying.PayBean
import com.example.qi.wan.game.qiwan_base.uitl.JssSpannableString
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qi.wan.game.qiwan_base.uitl.goneAlphaAnimation
import com.example.qi.wan.game.qiwan_base.uitl.visibleAlphaAnimation
import com.example.qi.wan.game.qiwan_base.uitl.netUrlNor
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qi.wan.game.qiwan_base.widgets.loading_layout.LoadingLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.paying.PayHelper
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.h5.SevenGioChiWebViewActivity

class PayingViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView),
    View.OnClickListener, AdapterView.OnItemClickListener, OnPlayResultListener {
    /**
     * Keys of the row maps given to the SimpleAdapter; img, title and check are bound to views,
     * while data holds the PayBean itself and is read back in toPay.
     */
    companion object{
        private const val TAG = "PayingViewHolder"
        private const val img = "img7"
        private const val title = "title"
        private const val mData = "data"
        private const val check = "check"
    }
    private var mParam: PlayingParam? = null
    private var mPayOrder: TextView? = null
    private var mDataLs = ArrayList<PayBean>()
    /**
     * One map per list row, rebuilt from mDataLs; the adapter keeps a reference to this same list,
     * so rows change by mutating it and calling notifyDataSetChanged.
     */
    private val mCountryCodeLsMap: MutableList<MutableMap<String, Any>> = mutableListOf()
    private var mAdapter: SimpleAdapter? = null
    private var mListView: ListView? = null
    private var mLoading: LoadingLayout? = null
    private var tabMode: TextView? = null
    private var mPayDialog: FrameLayout? = null
    /**
     * Row index of the selected channel; starting at 0 preselects the first row.
     */
    private var mCurrentPos = 0
    private var mPayResult: ActivityResultLauncher<Intent>? = null

    override fun getLayoutId(): Int
        = R.layout.main_paying_view_holder

    /**
     * initView reads mParam for the order text and for PayHelper, so it is expected to be set
     * first; if it is unset, the amount renders as the text null.
     */
    fun setParam(mParam: PlayingParam) {
        this.mParam = mParam
    }

    override fun initView() {
        // Resets any earlier PayHelper state before this holder registers as its listener.
        PayHelper.getInstance().onDestroy()
        PayHelper.getInstance().setPlayResultListener(this)
        mLoading = mContentView?.findViewById(R.id.mLoading)
        tabMode = mContentView?.findViewById(R.id.tabMode)
        mPayDialog = mContentView?.findViewById(R.id.mPayDialog)

        mPayOrder = mContentView?.findViewById(R.id.sw_pay_order)

        // Tapping the panel root closes it.
        mContentView?.setOnClickListener {
            removeFromParent()
        }

        val gameBackground = SevenGioChiSDK.getConfigurator().getGameBackground()
        tabMode?.text = gameBackground?.companyInformation ?: ""
        // For example, money 100 with ext null builds "<info>\t100$", and the amount string is
        // passed to first before bold.
        val money = mParam?.money.toString()
        mPayOrder?.text = JssSpannableString(
            mContext,
            "${mParam?.info}\t${money}${mParam?.ext ?: "$"}"
        ).first(money).bold()
        mListView = mContentView?.findViewById(R.id.mListView)
        mAdapter = object : SimpleAdapter(
            mContext,
            mCountryCodeLsMap,
            R.layout.main_paying_view_holder_list_item,
            arrayOf(img, title, check),
            intArrayOf(R.id.img7, R.id.title, R.id.sw_pay_check)
        ) {
            // super.setViewImage runs for every value; "gopay" then gets the bundled icon, and any
            // other value is loaded as an image URL, with null turned into an empty string.
            override fun setViewImage(v: ImageView?, value: String?) {
                super.setViewImage(v, value)
                if("gopay" == value){
                    v?.setImageResource(R.drawable.main_google_icon)
                    return
                }
                v.netUrlNor(value ?: "")
            }
        }
        mListView?.adapter = mAdapter
        mListView?.onItemClickListener = this

        intArrayOf(R.id.iv_close, R.id.sw_pay_btn, R.id.sw_pay_tip ,
            R.id.mServiceName).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }

        // Retrying from the error state reruns the whole fetch, including the immediate-pay check.
        mLoading?.setRetryListener{
            getPayListChanel()
        }

        getPayListChanel()
    }

    /**
     * Either hands straight to PayHelper, or fetches the channel list and drives the loading,
     * content, empty and error states from the result.
     */
    private fun getPayListChanel() {
        mLoading?.showLoading()
        // Pay straight away without showing the channel list
        if (PayHelper.getInstance().isImmediacyToPay()){
            mContentView?.visibility = View.GONE
            PayHelper.getInstance().toPay(mContext, mParam)
            return
        }
        // A null list counts as empty: mDataLs is cleared and showEmpty follows showContent; on
        // failure the message is shown in the error state.
        PayHelper.getInstance().getPayListChanel(mParam, {
            mDataLs.clear()
            mDataLs.addAll(it?.list ?: emptyList())
            onPayListRefresh()
            mLoading?.showContent()
            if(it?.list?.isEmpty() == true){
                mLoading?.showEmpty()
            }
        },{ code, mMsg ->
            mLoading?.setMErrorText(mMsg)
            mLoading?.showError()
        })
    }

    /**
     * In immediate mode the previous view stays and this one remains hidden, because
     * getPayListChanel set it to GONE.
     */
    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        if (!PayHelper.getInstance().isImmediacyToPay()){
            mPreView?.goneAlphaAnimation()
            mContentView?.visibility = View.VISIBLE
        }
    }

    /**
     * Only NorPayBeanListItem entries become rows, and i counts rows, not source items, so check
     * matches ListView positions; with items [Nor, other, Nor] and mCurrentPos 1, the row from
     * source index 2 is checked.
     */
    private fun onPayListRefresh() {
        mCountryCodeLsMap.clear()
        var i = 0
        mDataLs.forEach {
            if (it is PayBean.NorPayBeanListItem){
                mCountryCodeLsMap.add(
                    mutableMapOf(
                        mData to it,
                        img to (it).payImg,
                        title to it.payName,
                        check to (i == mCurrentPos)
                    )
                )
                i++
            }
        }
        mAdapter?.notifyDataSetChanged()
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.gravity = Gravity.CENTER
        // A screen height of 2000 px gives a panel 1600 px tall.
        layoutParams.height = (ScreenUtils.getScreenHeight() * 0.8).toInt()
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_close ->{
                removeFromParent()
            }
            R.id.sw_pay_btn ->{
                toPay()
            }
            // mContext must be an Activity here; the service center is opened and then the host
            // Activity is finished.
            R.id.mServiceName ->{
                //联系客服
                SevenGioChiSDK.userEvent().entryServerCenter(mContext as Activity)
                (mContext as Activity).finish()
            }
            R.id.sw_pay_tip ->{
                SevenGioChiWebViewActivity.entry(mContext,SevenGioChiSDK.getContext().getString(R.string.str_service_terms),null,
                    ApiPath.serviceIdeal())
            }
        }
    }

    private fun toPay() {
        // Rejects an empty list or a stale index; with no rows, size 0 fails the check and a toast
        // asks the user to choose.
        if (mCurrentPos < 0
            || mCurrentPos >= mCountryCodeLsMap.size) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.str_choose_pay))
            return
        }
        // The selected channel's payTypeName is written into the shared mParam before it is passed
        // to PayHelper.
        val payBeanListItem = mCountryCodeLsMap[mCurrentPos][mData] as PayBean
        mParam?.payType = payBeanListItem.payTypeName
        //调起支付
        PayHelper.getInstance().toPay(mContext, mParam)

    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Only the check flags are updated in place; the rows are not rebuilt from mDataLs.
        mCurrentPos = position
        onListRefresh()
    }

    private fun onListRefresh() {
        var i = 0;
        mCountryCodeLsMap.forEach {
            it[check] = (i == mCurrentPos)
            i++
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Like removeFromParent, this unregisters the result launcher and resets PayHelper through
     * onDestroy.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mPayResult?.unregister()
        mPayResult = null
        PayHelper.getInstance().onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mPayResult?.unregister()
        mPayResult = null
        PayHelper.getInstance().onDestroy()
    }

    private fun dismissDialogV2() {
        mPayDialog?.goneAlphaAnimation()
    }

    private fun createDialogV2() {
        mPayDialog?.visibleAlphaAnimation()
    }

    /**
     * Shows the message, notifies the SDK pay listener of success or error, then finishes the
     * Activity through onVanish.
     */
    override fun onResult(notifyStatus: Boolean, msg: String) {
        ToastView.toastInfo(mContext, msg)
        if (notifyStatus) {
            SevenGioChiSDK.onPaying().getIPayListener()?.success()
        } else {
            SevenGioChiSDK.onPaying().getIPayListener()?.error()
        }
        onVanish()
    }

    /**
     * Closing the panel here means finishing the whole host Activity.
     */
    override fun onVanish() {
        (mContext as Activity).finish()
    }


    /**
     * Toggles the mPayDialog overlay with an alpha animation as PayHelper requests.
     */
    override fun onShowDialog(isShowDialog: Boolean) {
        if (isShowDialog) {
            createDialogV2()
        } else {
            dismissDialogV2()
        }
    }
}
