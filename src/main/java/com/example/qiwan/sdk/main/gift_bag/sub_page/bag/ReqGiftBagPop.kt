/*
 * Shows a centered popup that fetches one gift by id and displays its content, usage text and
 * redeem code, with a button that copies the code. setGiftId must be called before the popup is
 * created, because onCreate starts getGift right away with the stored id. The response runs from
 * getGift into parseGift, which fills the three text views and the shared code field that onClick
 * later copies. Along the way the StateLayout moves from loading to either content or error.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.bag

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccessJsonRaw
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qi.wan.game.qiwan_base.uitl.hideSysUI
import com.example.qi.wan.game.qiwan_base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.lxj.xpopup.core.CenterPopupView
import org.json.JSONObject

class ReqGiftBagPop(context: Context) : CenterPopupView(context), View.OnClickListener {
    private var mStateLayout: StateLayout? = null
    private var info: TextView? = null
    private var methods: TextView? = null
    private var copy: TextView? = null
    /**
     * Empty until setGiftId runs; an empty id is still posted as it is.
     */
    private var mGiftId = ""
    /**
     * Stays empty until a response parses, so onClick has nothing to copy before then.
     */
    private var code = ""

    fun setGiftId(mGiftId: String): ReqGiftBagPop {
        this.mGiftId = mGiftId
        return this
    }

    override fun getImplLayoutId(): Int = R.layout.main_gift_bag_pop

    override fun onCreate() {
        super.onCreate()
        mStateLayout = findViewById(R.id.mLoading)
        info = findViewById(R.id.sw_gb_dia_info)
        methods = findViewById(R.id.sw_gb_dia_methods)
        copy = findViewById(R.id.sw_gb_item_get_text)

        intArrayOf(
            R.id.sw_gb_item_get
        ).forEach {
            findViewById<View>(it)
                .setOnClickListener(this)
        }
        getGift()
    }

    /**
     * The loading state is shown first, and every callback path below ends in either the content
     * or the error state.
     */
    private fun getGift() {
        mStateLayout?.showLoading()
        RestClient
            .builder(DataConvert<String>())
            .url("/gift")
            .params("id", mGiftId)
            .successJsonRaw(ISuccessJsonRaw {
                // Any exception from parseGift, such as a missing required key, goes to onFailure
                // and shows the error state instead of content.
                runCatching {
                    parseGift(it.orEmpty())
                    mStateLayout?.showContent()
                }.onFailure {
                    it.printStackTrace()
                    mStateLayout?.showError()
                }
            })
            .error(IError { code, msg ->
                mStateLayout?.setErrorTextEx(msg)
                mStateLayout?.showError()
            })
            .failure(IFailure {
                mStateLayout?.setErrorTextEx(SevenGioChiSDK.getContext().getString(R.string.str_not_network))
                mStateLayout?.showError()
            })
            .build()
            .post()
    }

    /**
     * explain and code are required because getString throws when they are absent, while a missing
     * content becomes an empty string through optString.
     */
    private fun parseGift(response: String) {
        val jsonObject = JSONObject(response)
        val content = jsonObject.optString("content")
        val explain = jsonObject.getString("explain")
        code = jsonObject.getString("code")
        copy?.text = SevenGioChiSDK.getContext().getString(R.string.str_copy_conversion_code_1, code)
        methods?.text = explain
        info?.text = content
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.sw_gb_item_get -> {
                // Covers the case where the request is still loading or failed, so a tap does not
                // copy an empty string.
                if (code.isEmpty()) {
                    return
                }
                ClipboardUtils.copyText(code)
                ToastView.toastInfo(SevenGioChiSDK.getContext(), SevenGioChiSDK.getContext().getString(R.string.sw_copy))
            }
        }
    }

    override fun getMaxWidth(): Int {
        // Half the app screen width, e.g. a 1080 px screen gives a maximum popup width of 540 px.
        return (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()
        hideSysUI(context)
    }
}
